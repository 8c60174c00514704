/*
 * Fetches the server configuration with a GET to a fixed endpoint and sends no parameters; the
 * returned map is the task's own empty LinkedHashMap.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取服务器配置
 *
 */
public class ConfigTask  extends BaseNetTask {
	
	public ConfigTask(ProjJSONNetTaskListener l) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/configs/config";
	}

	LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	@Override
	public String getRequestMethod() {
		return "GET";
	}
	
	@Override
	public HashMap<String, String> getRequestNameParams() {
		return map;
	}
}
