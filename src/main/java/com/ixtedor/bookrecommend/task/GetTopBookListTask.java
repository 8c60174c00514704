/*
 * Requests one page of a ranking list with a GET, sending topType, queryNumber and pageID in that
 * order.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 获取排行榜
 *
 */
public class GetTopBookListTask  extends BaseNetTask {
	
	public GetTopBookListTask(ProjJSONNetTaskListener l,String toptype,int pagesize,int pageid) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/books/top";
		// toptype is stored as given, so a null stays null, whereas tasks that append "" turn null
		// into "null".
		map.put("topType", toptype);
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
