/*
 * Requests one page of a news item's detail by guid with a GET, sending guid, queryNumber and
 * pageID.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取新闻详情
 *
 */
public class GetNewsDetailTask  extends BaseNetTask {
	
	public GetNewsDetailTask(ProjJSONNetTaskListener l,String guid,int size,int pageid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/news/detail";
		// guid+"" turns a null guid into the text "null" rather than leaving the value null.
		map.put("guid", guid+"");
		map.put("queryNumber", size+"");
		map.put("pageID", pageid+"");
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
