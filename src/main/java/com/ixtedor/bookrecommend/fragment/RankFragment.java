/*
 * Shows one category's books from a disk cache keyed by the "category" argument. onCreateView
 * shows the loading page and wires pull-to-refresh, load-more and the retry buttons. It then reads
 * the cache, turning each cached JSON element into a SingleBookItem, and ends the loading state on
 * the UI thread. Refresh, both retries and load-more all go to loadDate, with refresh and retry
 * first setting mCurrentIndex back to 1. Analytics page timing is paired between onCreate and
 * onDestroy.
 */
package com.ixtedor.bookrecommend.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.fensario.uilib.util.PageDiscache;
import com.fensario.uilib.widget.LoadMoreListView;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.item.SingleBookItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;

public class RankFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Not final: onCreateView appends the category, and the result is the key for PageDiscache.
	 */
	private String tag = "CategoryFragment";
	private static final int MAX_SIZE = 10;
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
	private OtherPageManager mOtherPageManager;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Page counter, set back to 1 by refresh and by either retry button.
	 */
	private int mCurrentIndex = 1;
	private boolean mHasNextPage = true;
	private String mCategory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TCAgent.onPageStart(ReadApplication.getInstance(), getClass()
				.getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TCAgent.onPageEnd(ReadApplication.getInstance(), getClass()
				.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Needs arguments from the caller; with no "category" entry getString gives null, and the
		// key becomes "CategoryFragmentnull".
		mCategory = getArguments().getString("category");
		Logger.d(tag, "category " + mCategory);
		tag = "CategoryFragment" + mCategory;

		mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {

			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				loadDate(mCurrentIndex, MAX_SIZE, true);
			}

			@Override
			public void onEmptyActionRetry(View v) {
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				loadDate(mCurrentIndex, MAX_SIZE, true);
			}
		};

		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);

		mOtherPageManager.showLoading();
		// The fragment itself answers the list's load-more requests, through onLoadMore.
		mListView.setOnloadMoreListenser(this);
		setVisiableLoadMoreView(true);

		// The cache is read before any load, so stored rows can replace the loading page at once.
		loadCache();
		loadDate(0, MAX_SIZE, true);

		return view;
	}

	private void loadCache() {
		String jsonstr = PageDiscache.getInstance().get(tag);

		// With nothing cached (null or empty string), the list stays empty and the loading page
		// keeps showing.
		if (!TextUtils.isEmpty(jsonstr)) {
			try {
				JSONArray jsonlist = new JSONArray(jsonstr);
				// The cached rows replace any shown before, as when the view is made again.
				mItemList.clear();
				paraseData(jsonlist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void paraseData(JSONArray booklist) {
		Logger.d(tag, "paraseData " + booklist);
		if (booklist != null) {
			Gson gson = new Gson();
			// Each element is read as a string with optString and mapped to BookInfo by Gson, then
			// appended in array order; nothing is cleared here.
			for (int i = 0; booklist != null && i < booklist.length(); i++) {
				BookInfo bookinfo = gson.fromJson(booklist.optString(i),
						BookInfo.class);
				mItemList.add(new SingleBookItem(bookinfo));
			}

			// Posted through runOnUiThread, the update ends the loading page, the refresh spinner
			// and the load-more footer together.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
					mOtherPageManager.hideLoading();
					mRefreshLayout.setRefreshing(false);
					mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
				}
			});
		}
	}

	// Loading from the network is not implemented for this page.
	private void loadDate(int index, int size, boolean reload) {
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
		mCurrentIndex = 1;
		loadDate(mCurrentIndex, MAX_SIZE, true);
	}

	@Override
	public void onLoadMore(View view) {
		// When mHasNextPage is false, both the load and the base class's load-more step are
		// skipped.
		if (mHasNextPage) {
			loadDate(mCurrentIndex, MAX_SIZE, false);
			super.onLoadMore(view);
		}
	}

	@Override
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

}
