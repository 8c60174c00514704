/*
 * Requests details for one book with a GET, sending the numeric id as the bookid parameter; for
 * example, 42 becomes "42".
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取书籍详情
 *
 */
public class GetBookTask  extends BaseNetTask {
	
	public GetBookTask(ProjJSONNetTaskListener l,int bookid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/bookdetail";
		map.put("bookid", bookid+"");
	}

	/**
	 * Although it appears below the constructor, this field is initialized before the constructor
	 * body runs, because field initializers execute right after super(l).
	 */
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
