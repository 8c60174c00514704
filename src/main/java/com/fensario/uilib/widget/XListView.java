/*
 * A ListView that adds nothing of its own: each of its three constructors passes its arguments
 * unchanged to the matching ListView constructor.
 */
package com.fensario.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The library's list base, extended by LoadMoreListView.
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
