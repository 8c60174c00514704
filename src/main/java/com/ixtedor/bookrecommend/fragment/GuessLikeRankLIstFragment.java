/*
 * Lists books related to one book, whose id comes from the fragment arguments under "bookid". When
 * the view is created it shows the loading page and draws the per-book cache. It then queues a
 * GuessLikeBookListTask for that id and turns the reply's "books" array into SingleBookItem rows.
 * A reply requested with reload set is written to the cache, and the rows are replaced on the UI
 * thread. A swipe or the error page's retry repeats the same full request, and on failure the
 * error page shows only when no rows are listed.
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
import com.fensario.uilib.widget.LoadMoreListView;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.item.SingleBookItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GuessLikeBookListTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessLikeRankLIstFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Not static or final because onCreateView appends the book id; it is then both the log tag
	 * and the cache key.
	 */
	private String tag = "GuessLikeRankLIstFragment";

	/**
	 * The size passed to every request made by this class.
	 */
	private static final int MAX_SIZE = 100;



	/**
	 * Read by the adapter through getItems; paraseData clears it before adding rows.
	 */
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

	private OtherPageManager mOtherPageManager;

	private SwipeRefreshLayout mRefreshLayout;

	private boolean mHasNextPage = true;

	private int mBookid = 0;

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

		// getArguments() must be non-null; a Bundle without "bookid" yields 0.
		mBookid = getArguments().getInt("bookid");

		Logger.d(tag,"GuessLikeRankLIstFragment "+mBookid);

		// the tag doubles as the cache key, so make it per book
		tag = "GuessLikeRankLIstFragment" + mBookid;
		mOtherPageManager = new OtherPageManager(view,
				R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View view) {
				mOtherPageManager.showLoading();
				loadDate(0, MAX_SIZE, true);
			}
		};

		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		// Unlike the category grids, swiping is wired here and reloads through onRefresh.
		mRefreshLayout.setOnRefreshListener(this);

		mOtherPageManager.showLoading();
		setVisiableLoadMoreView(false);
		// loadCache must come after the tag is reassigned above, or it would read a key without
		// the book id.
		loadCache();
		loadDate(0, MAX_SIZE, true);
		return view;
	}

	private void loadCache() {
		try {
			String jsonstr = PageDiscache.getInstance().get(tag);
			if (!TextUtils.isEmpty(jsonstr)) {
				// The cache holds only the books array, not the whole reply.
				JSONArray jsonlist = new JSONArray(jsonstr);
				paraseData(jsonlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paraseData(final JSONArray booklist) {
		// A null list does nothing at all, so the loading page and the spinner stay as they were.
		Logger.d(tag, "paraseData " + booklist);
		if(booklist != null){
			Gson gson = new Gson();
			mItemList.clear();
			for (int i = 0; booklist!= null && i < booklist.length(); i++) {
				// Each element is taken as a JSON string and mapped to BookInfo by Gson.
				BookInfo bookinfo = gson
						.fromJson(booklist.optString(i), BookInfo.class);

				mItemList.add(new SingleBookItem(bookinfo));

			}
			// The view updates are posted to the UI thread even when paraseData already runs
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
					mOtherPageManager.hideLoading();
					mRefreshLayout.setRefreshing(false);

					// Reports LOADEND to the list view, since every request here loads the whole
					// list at once.
					mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
				}
			});
		}
	}

	private void loadDate(int index, int size, final boolean reload) {
		GuessLikeBookListTask task = new GuessLikeBookListTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(
							ProjProtocolTask protocolTask, final String result,
							long contentLength) {
						try {
							// optJSONArray returns null when "books" is absent; with reload set,
							// booklist.toString() then throws and the error path runs, so an empty
							// reply never overwrites the cache.
							final JSONArray booklist = new JSONObject(result)
									.optJSONArray("books");

							// The list that replaces the shown one is cached, so the cache holds
							// the latest answer.
							if (reload) {
								// Only a full reload is cached, so the cache holds the newest
								// complete list.
								PageDiscache.getInstance().save(tag,
										booklist.toString());
							}
							// The list the adapter reads changes on the UI thread only.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (reload) {
										mItemList.clear();
									}
									paraseData(booklist);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Logger.d(tag, e + "");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRefreshLayout.setRefreshing(false);
									// Rows from the cache or an earlier load stay; the error page
									// replaces only an empty list.
									if (mItemList == null
											|| mItemList.size() == 0) {
										mOtherPageManager.showNetError();

									}
								}
							});
						}
					}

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
				},mBookid);

		ProjTaskHandler.getInstance().addTask(task);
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
		// Each swipe asks again from index 0 and rewrites the cache.
		loadDate(0, MAX_SIZE, true);
	}

	@Override
	public void onLoadMore(View view) {
		super.onLoadMore(view);
	}

	@Override
	protected View getListView(View view) {
		return view.findViewById(R.id.listview);
	}


}
