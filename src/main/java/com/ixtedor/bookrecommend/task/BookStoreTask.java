/*
 * Fetches the home-page recommended books with a GET to a fixed endpoint; no parameters are ever
 * added, so getRequestNameParams() returns an empty map.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 首页推荐书籍
 *
 */
public class BookStoreTask  extends BaseNetTask {
	
	public BookStoreTask(ProjJSONNetTaskListener l) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/index";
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
