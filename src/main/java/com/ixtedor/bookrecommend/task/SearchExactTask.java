/*
 * Runs an exact search with a GET to a fixed endpoint.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 精确搜索
 *
 */
public class SearchExactTask  extends BaseNetTask {
	
	public SearchExactTask(ProjJSONNetTaskListener l,String key,int pagesize,int pageid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/searchexact";
		// key is the only parameter put in the map, and appending "" makes a null key the text
		// "null".
		map.put("key", key+"");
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
