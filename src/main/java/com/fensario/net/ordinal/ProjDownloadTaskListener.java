/*
 * Callback that receives one boolean when a ProjDownloadTask run reaches its finally block.
 */
package com.fensario.net.ordinal;

/**
 * {@link ProjDownloadTask}下载结果监听回掉
 *
 */
public interface ProjDownloadTaskListener {

	public void onDone(boolean isSuccess);
	
}
