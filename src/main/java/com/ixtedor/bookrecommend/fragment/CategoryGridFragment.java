/*
 * Shows a grid of book categories in two sections, each under its own title row. When the view is
 * created it shows the loading page, draws any copy saved on disk under tag, and then queues a
 * GetCategoryInfoTask. A reply that holds both sections is saved to that cache and parsed on the
 * UI thread, replacing what the cache drew. mItemList is the one list the ListItemFragment adapter
 * reads through getItems, and only paraseData fills it. On failure the error page appears only if
 * nothing is listed yet, and its retry runs loadData again.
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
import com.ixtedor.bookrecommend.item.CategoryGridItem.CategoryNode;
import com.ixtedor.bookrecommend.item.CategoryTitleItem;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetCategoryInfoTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryGridFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Serves as both the log tag and the PageDiscache key, so a changed value no longer finds data
	 * saved under the old one.
	 */
	private static final String tag = "CategoryGridFragment";

	/**
	 * Handed to the adapter by getItems; each paraseData call clears and refills it rather than
	 * appending.
	 */
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

	private OtherPageManager mOtherPageManager;

	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is paired: started here and ended in onDestroy, with the simple class name
		// as the page name.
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
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		// The swipe layout is kept but given no listener, so onRefresh is not wired to it; the
		// error paths still call setRefreshing(false) on it.
		mRefreshLayout.setOnRefreshListener(null);

		// The error page's retry shows the loading page again and repeats the request.
		mOtherPageManager = new OtherPageManager(view,
				R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View view) {
				mOtherPageManager.showLoading();
				loadData();
			}
		};

		// Order matters: the loading page goes up first, then a cached grid can hide it at once,
		// and the network reply later replaces that grid.
		setVisiableLoadMoreView(false);
		mOtherPageManager.showLoading();
		setTypeSize(3);
		loadCache();
		loadData();
		return view;
	}
	
	private void loadCache() {
		try {
			// With nothing cached, the loading page stays until the request succeeds or fails.
			String jsonstr = PageDiscache.getInstance().get(tag);
			if (!TextUtils.isEmpty(jsonstr)) {
				JSONObject json = new JSONObject(jsonstr);
				paraseData(json);
			}
		} catch (Exception e) {
			// A bad cached string is only printed; the network request in onCreateView still runs
			// afterwards.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the whole list: a title row followed by rows of up to three categories, boys first,
	 * then girls. A missing "male" or "female" object throws, which loadCache catches; loadData
	 * hands only replies that hold both.
	 */
	private void paraseData(JSONObject json) {
		mItemList.clear();
		JSONArray boys = json.optJSONObject("male").optJSONArray("category");
		JSONArray girls = json.optJSONObject("female").optJSONArray("category");

		// categories are laid out three per grid row
		ArrayList<CategoryNode> list = new ArrayList<CategoryNode>();
		mItemList.add(new CategoryTitleItem("男生"));
		Gson gson = new Gson();
		// Worked example: with 7 categories, rows close at i=2 (size 3), i=5 (size 3) and i=6
		// (last index, size 1), giving rows of 3, 3 and 1. An empty array adds only the title row.
		for (int i = 0; i < boys.length(); i++) {
			CategoryNode node = gson.fromJson(boys.optString(i),
					CategoryNode.class);
			list.add(node);
			if (list.size() == 3 || i == boys.length() - 1) {
				mItemList.add(new CategoryGridItem(list));
				// A new list is started after each row instead of being cleared, so the list
				// handed to CategoryGridItem is not touched again here.
				list = new ArrayList<CategoryNode>();
			}
		}
		
		list = new ArrayList<CategoryNode>();
		mItemList.add(new CategoryTitleItem("女生"));
		for (int i = 0; i < girls.length(); i++) {
			CategoryNode node = gson.fromJson(girls.optString(i),
					CategoryNode.class);
			list.add(node);
			if (list.size() == 3 || i == girls.length() - 1) {
				mItemList.add(new CategoryGridItem(list));
				list = new ArrayList<CategoryNode>();
			}
		}

		// The adapter is refreshed once, after both sections are built.
		notifyDataSetChanged();
		mOtherPageManager.hideLoading();
	}

	private void loadData() {
		GetCategoryInfoTask task = new GetCategoryInfoTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(
							ProjProtocolTask protocolTask, final String result,
							long contentLength) {
						// UI work below is posted with runOnUiThread, so mItemList changes only on
						// the UI thread, whichever thread delivers this callback.
						try {
							final JSONObject json = new JSONObject(result);
		
							// A reply without male.category or female.category throws here and
							// takes the error path below, so it is neither cached nor parsed.
							json.getJSONObject("male").getJSONArray("category");
							json.getJSONObject("female").getJSONArray("category");
		
							// The cache is written only after the checks above pass, so loadCache
							// later parses a reply that holds both sections.
							PageDiscache.getInstance().save(tag, json.toString());
		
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
									mRefreshLayout.setRefreshing(false);
									// Rows already shown, from the cache or an earlier load, stay
									// on failure; the error page replaces only an empty list.
									if (mItemList == null
											|| mItemList.size() == 0) {
										mOtherPageManager.showNetError();
									}
								}
							});
						}
					}

					// A failure with nothing listed offers the retry page.
					@Override
					public void onConnectionError(ProjProtocolTask protocolTask,
							Exception e) {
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

		// The request is queued with the shared ProjTaskHandler, and loadData returns at once.
		ProjTaskHandler.getInstance().addTask(task);
	}

	@Override
	public ArrayList<BaseItem> getItems() {
		return mItemList;
	}

	@Override
	protected int getResourceId() {
		// The layout must contain refresh_layout, main_layout and listview, which this class looks
		// up by id.
		return R.layout.refresh_list_layout;
	}

	/**
	 * Does nothing; onCreateView gives the swipe layout no listener.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	protected View getListView(View view) {
		return view.findViewById(R.id.listview);
	}

}
