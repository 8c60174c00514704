/*
 * Fetches category information with a GET to a fixed endpoint; the map is never filled, so the
 * request carries no parameters.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取category的信息
 *
 */
public class GetCategoryInfoTask  extends BaseNetTask {
	
	public GetCategoryInfoTask(ProjJSONNetTaskListener l) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/categoryinfo";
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
