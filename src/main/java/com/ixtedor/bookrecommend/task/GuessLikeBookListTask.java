/*
 * Requests guess-you-like books related to one book with a GET, sending the book id as the single
 * bookid parameter.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取猜你喜欢
 *
 */
public class GuessLikeBookListTask  extends BaseNetTask {
	
	public GuessLikeBookListTask(ProjJSONNetTaskListener l,int bookid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/guess";
		// For example, bookid 7 is sent as the string "7".
		map.put("bookid", bookid+"");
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
