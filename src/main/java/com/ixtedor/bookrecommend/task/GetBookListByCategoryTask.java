/*
 * Requests one page of books in a category with a GET, sending category, queryNumber and pageID in
 * that insertion order.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 按照分类获取书籍列表
 *
 */
public class GetBookListByCategoryTask  extends BaseNetTask {
	
	public GetBookListByCategoryTask(ProjJSONNetTaskListener l,String key,int pagesize,int pageid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/category";
		// key is stored as given, so a null category stays null, while the ints become decimal
		// strings: for example, pagesize 20 is sent as "20".
		map.put("category", key);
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
