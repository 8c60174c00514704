/*
 * Runs a fuzzy search with a GET, sending key, queryNumber and pageID, which the LinkedHashMap
 * keeps in that insertion order.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 模糊搜索
 *
 */
public class SearchTask  extends BaseNetTask {
	
	public SearchTask(ProjJSONNetTaskListener l,String key,int pagesize,int pageid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/search";
		// Appending "" makes a null key the text "null"; the ints become decimal strings, so
		// pageid 3 is sent as "3".
		map.put("key", key+"");
		map.put("queryNumber", pagesize+"");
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
