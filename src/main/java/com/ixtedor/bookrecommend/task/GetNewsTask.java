/*
 * Requests news with a GET to a fixed endpoint, passing lastid as its only parameter, converted to
 * a decimal string.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取新闻列表
 *
 */
public class GetNewsTask  extends BaseNetTask {
	
	public GetNewsTask(ProjJSONNetTaskListener l,int lastid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/news/new";
		map.put("lastid", lastid+"");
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
