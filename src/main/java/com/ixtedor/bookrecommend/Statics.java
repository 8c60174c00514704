package com.ixtedor.bookrecommend;

import com.tendcloud.tenddata.TCAgent;

/**
 * Usage events, sent to the analytics service.
 */
public class Statics {

	/** Marks the page now shown, so the events that follow carry it. */
	public static void SETKV(String page) {
		TCAgent.setGlobalKV("page", page);
	}

	public static void onEvent(int id, String label) {
		// The numeric id is sent as the event name. getInstance is null until
		// ReadApplication.onCreate has run.
		TCAgent.onEvent(ReadApplication.getInstance(), String.valueOf(id), label);
	}

	/** The user begins reading a book from its detail page. */
	public static void onEnterBookdetail(String id, String bookname) {
		// The label is the id and the name, joined by a comma.
		onEvent(4003, id + "," + bookname);
	}
}
