/*
 * Shows a list page whose loading state is ended by a two-second timer rather than by any data.
 * The view is built with a retry hook and a swipe listener, and both paths, like the first load,
 * run loadData. Each run hides the loading page and stops the swipe spinner once the delay has
 * passed. getItems returns mItemList, which the shown methods leave empty.
 */
package com.ixtedor.bookrecommend.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class HomeFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used only as the log tag in onRefresh.
	 */
	private static final String tag = "CourseFragment";

	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

	private OtherPageManager mOtherPageManager;

	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TCAgent.onPageStart(ReadApplication.getInstance(), this.getClass()
				.getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TCAgent.onPageEnd(ReadApplication.getInstance(), this.getClass()
				.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mOtherPageManager = new OtherPageManager(view,
				R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View view) {
				// Retry shows the loading page again and restarts the two-second timer.
				mOtherPageManager.showLoading();
				loadData();
			}
		};
		
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		// A swipe calls onRefresh, which restarts the timer that ends the spinner.
		mRefreshLayout.setOnRefreshListener(this);
		
		loadDBData();
		loadData();
		
		view.setBackgroundColor(Color.RED);
		return view;
	}
	
	private void loadDBData(){
	}

	private void loadData() {
		// no real request yet: just end the loading state after a delay
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs two seconds (2000 ms) after each loadData call; calls made close
						// together each schedule their own run.
						mOtherPageManager.hideLoading();
						mRefreshLayout.setRefreshing(false);
					}
				});
				
			}
		}, 2000);
	}

	@Override
	public ArrayList<BaseItem> getItems() {
		return mItemList;
	}

	@Override
	protected int getResourceId() {
		return R.layout.refresh_list_layout;
	}

	@Override
	public void onRefresh() {
		Logger.d(tag, "onRefresh ");
		loadData();
	}

	@Override
	protected View getListView(View view) {
		return view.findViewById(R.id.listview);
	}

}
