/*
 * Shows the male category grid: a title row followed by grid rows of three category nodes taken
 * from the reply's male.category array. onCreateView shows the loading view, fills the list from
 * the disk cache under this class's tag and then queues GetCategoryInfoTask. A reply is checked
 * for male.category, cached and parsed on the UI thread. Pull-to-refresh is not wired, the
 * load-more footer is hidden, and retry from the error page reruns the request.
 */
package com.ixtedor.bookrecommend.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolTask;
import com.fensario.net.projtask.ProjTaskHandler;
import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.fensario.uilib.util.PageDiscache;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.item.CategoryGridItem;
import com.ixtedor.bookrecommend.item.CategoryTitleItem;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetCategoryInfoTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示分类
 **/
public class BoyCategoryGridFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout mRefreshLayout;
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

	private static final String tag = "BoyCategoryGridFragment";

	/**
	 * Page-view analytics span the fragment's lifetime here: the record starts in onCreate and
	 * ends in onDestroy, keyed by the simple class name.
	 */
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

	private OtherPageManager mOtherPageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		// No refresh listener is set, so pulling the layout never reaches onRefresh, which is
		// empty anyway.
		mRefreshLayout.setOnRefreshListener(null);
		mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				loadData();
			}
		};
		// The whole list comes from one request with no paging, so the load-more footer stays
		// hidden.
		setVisiableLoadMoreView(false);

		mOtherPageManager.showLoading();
		setTypeSize(3);
		loadCache();
		loadData();
		return view;
	}

	@Override
	public ArrayList<BaseItem> getItems() {
		return mItemList;
	}

	private void loadCache() {
		try {
			String jsonstr = PageDiscache.getInstance()
					.get(tag);
			if (!TextUtils.isEmpty(jsonstr)) {
				JSONObject json = new JSONObject(jsonstr);
				paraseData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply must hold male.category. A missing key throws a NullPointerException here, and
	 * loadCache's catch absorbs it; loadData hands only replies that hold it. Nodes are grouped
	 * three per grid row, so 7 categories give rows of 3, 3 and 1.
	 */
	private void paraseData(JSONObject json) {
		// Cleared first because the cache and then the reply each rebuild the full list.
		mItemList.clear();
		JSONArray boys = json.optJSONObject("male").optJSONArray("category");
		ArrayList<CategoryGridItem.CategoryNode> list = new ArrayList<CategoryGridItem.CategoryNode>();
		mItemList.add(new CategoryTitleItem("男生"));
		Gson gson = new Gson();
		// An empty category array leaves only the title row.
		for (int i = 0; i < boys.length(); i++) {
			CategoryGridItem.CategoryNode node = gson.fromJson(boys.optString(i),
					CategoryGridItem.CategoryNode.class);
			list.add(node);
			if (list.size() == 3 || i == boys.length() - 1) {
				mItemList.add(new CategoryGridItem(list));
				// A new list per row keeps later nodes out of the list handed to the previous
				// CategoryGridItem.
				list = new ArrayList<CategoryGridItem.CategoryNode>();
			}
		}
		// These UI calls are made directly, so callers must run this on the UI thread: loadCache
		// does so from onCreateView, and loadData does so through runOnUiThread. The refresh
		// spinner is not stopped here.
		notifyDataSetChanged();
		mOtherPageManager.hideLoading();
	}

	private void loadData() {
		GetCategoryInfoTask tTask = new GetCategoryInfoTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(
							ProjProtocolTask protocolTask, String data,
							long contentLength) {
						try {
							final JSONObject json = new JSONObject(data);
							// A reply without male.category throws here and takes the error path
							// below, so it is neither cached nor parsed.
							json.getJSONObject("male").getJSONArray("category");
							// Saved on the callback's thread once the check above passes, before
							// the parse is posted to the UI thread.
							PageDiscache.getInstance().save(
									tag,
									json.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									paraseData(json);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Logger.d(tag, e + "");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On a malformed reply or a missing male.category, rows from
									// the cache stay on screen; the error page replaces them only
									// when the list is empty.
									mRefreshLayout.setRefreshing(false);
									if (mItemList == null
											|| mItemList.size() == 0) {
										mOtherPageManager.showNetError();
									}
								}
							});
						}
					}

					@Override
					public void onConnectionError(
							ProjProtocolTask protocolTask, Exception e) {
						e.printStackTrace();
						Logger.d(tag, e + "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mRefreshLayout.setRefreshing(false);
								if (mItemList == null || mItemList.size() == 0) {
									mOtherPageManager.showNetError();
								}
							}
						});
					}
				});
		ProjTaskHandler.getInstance().addTask(tTask);

	}

	@Override
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected int getResourceId() {
		return R.layout.refresh_list_layout;
	}

}
