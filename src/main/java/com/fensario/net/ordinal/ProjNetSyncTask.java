/*
 * Abstract base that holds a URL. Its run returns a readable InputStream directly to the caller.
 */
package com.fensario.net.ordinal;

import java.io.InputStream;

/**
 * 同步网络任务 
 */
public abstract class ProjNetSyncTask{
	protected String mUrl;


	/**
	 * 开始同步任务时,请调用该方法.
	 * @return
	 */
	public abstract InputStream run();
}
