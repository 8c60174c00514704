package com.fensario.uilib.widget;

import android.os.Bundle;

import com.fensario.uilib.BaseFragment;

/**
 * One page of a tab screen: its fragment (and class), title and arguments.
 */
public class TabInfo {
	public Class<? extends BaseFragment> cls;
	public BaseFragment mFragment;
	public String title;
	public Bundle args;

	public TabInfo(BaseFragment fragment, String tag, String title, Bundle args) {
		this.mFragment = fragment;
		// cls is read from the fragment, so a null fragment throws here.
		this.cls = fragment.getClass();
		this.title = title;
		this.args = args;
	}
}
