/*
 * Requests advertisement configuration with a GET to a fixed endpoint; the parameter map stays
 * empty, so no query values are added.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AdvTask  extends BaseNetTask {
	
	public AdvTask(ProjJSONNetTaskListener l) {
		super(l);
		mUrl ="http://203.0.113.10/api/v1/configs/ad";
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
