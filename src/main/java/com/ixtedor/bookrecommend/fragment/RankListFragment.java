/*
 * Shows a top list of books chosen by the "toptype" argument, loaded page by page from the network
 * with GetTopBookListTask and cached on disk. onCreateView shows the loading page, fills rows from
 * the cache under a key that includes the top type, then requests the current page. Each response
 * callback switches to the UI thread. There it replaces or appends rows through paraseData and
 * advances mCurrentIndex, or it shows the empty or network-error page. Refresh and load-more share
 * loadDate, told apart by its reload flag. mHasNextPage stops further load-more calls once a page
 * comes back without books.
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
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.item.SingleBookItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetTopBookListTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private String tag = "RankListFragment";
	/**
	 * Page size sent with every request.
	 */
	private static final int MAX_SIZE = 50;
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
	private OtherPageManager mOtherPageManager;
	private SwipeRefreshLayout mRefreshLayout;
	private boolean mHasNextPage = true;

	/**
	 * Next page to request. It starts at 1 and goes up by one after each page that has books, so
	 * once page 1 has loaded, a load-more asks for page 2.
	 */
	private int mCurrentIndex = 1;

	private String mTopType = "";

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

		mTopType = getArguments().getString("toptype");
		Statics.onEvent(2001, mTopType);
		Logger.d(tag, "category " + mTopType);
		// Set before loadCache, so each top type reads and writes its own cache entry.
		tag = "RankListFragment" + mTopType;

		// Only the network-error retry is overridden here.
		mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {

			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				// Shows the loading page and reloads, so the reply replaces the rows.
				loadDate(0, MAX_SIZE, true);
			}
		};

		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);

		mOtherPageManager.showLoading();
		mListView.setOnloadMoreListenser(this);
		setVisiableLoadMoreView(true);

		loadCache();
		// With mCurrentIndex still 1, this asks for the first page, which replaces the cached rows
		// when it arrives.
		loadDate(mCurrentIndex, MAX_SIZE, true);

		return view;
	}

	private void loadCache() {
		try {
			String jsonstr = PageDiscache.getInstance().get(tag);
			if (!TextUtils.isEmpty(jsonstr)) {
				JSONArray jsonlist = new JSONArray(jsonstr);
				paraseData(jsonlist, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void paraseData(JSONArray booklist, final boolean reload) {
		Logger.d(tag, "paraseData " + booklist);
		if (booklist != null) {
			Gson gson = new Gson();

			// reload true replaces the rows (cache, first page, refresh); false appends one more
			// page.
			if (reload) {
				mItemList.clear();
			}
			for (int i = 0; booklist != null && i < booklist.length(); i++) {
				BookInfo bookinfo = gson.fromJson(booklist.optString(i),
						BookInfo.class);
				// Each row reports a tap as an event carrying the book's id and name.
				mItemList.add(new SingleBookItem(bookinfo) {
					public void callParent(BookInfo obj, int position) {
						Statics.onEvent(2003, obj.id + "," + obj.bookname);
					}
				});

			}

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

	/**
	 * The page number sent is read from mCurrentIndex when the task is built, and the size from
	 * the argument. reload tells the callbacks whether to replace the rows or append to them.
	 */
	private void loadDate(int index, int size, final boolean reload) {
		GetTopBookListTask task = new GetTopBookListTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(ProjProtocolTask t,
							String str, long contentLength) {
						try {
							JSONObject object = new JSONObject(str);
							final JSONArray booklist = object.optJSONArray("books");
							// A response with no "books" array ends paging. After this, onLoadMore
							// does nothing until a refresh. On a page that replaces the list it
							// empties the list.
							if (booklist == null) {
								mHasNextPage = false;

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mOtherPageManager.hideLoading();
										mRefreshLayout.setRefreshing(false);
										if (reload) {
											mItemList.clear();
										}
										// The empty page shows only when no rows are left on
										// screen.
										if (mItemList.size() == 0) {
											mOtherPageManager.showEmptyPage(
													"没有数据", "请稍后重试");
										}
										mListView
												.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
										notifyDataSetChanged();
									}
								});

							} else {
								// The page that replaces the list (first load, refresh) is cached,
								// so the cache holds the latest first page. Later pages are never
								// cached.
								if (reload) {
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
										// Counts the page just received. For example, with
										// mCurrentIndex 2, a load-more that returns books sets it
										// to 3 for the next request.
										mCurrentIndex++;

										paraseData(booklist, reload);
									}
								});

							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.d(tag, "" + e);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mRefreshLayout.setRefreshing(false);
									// On a reload the pull-to-refresh spinner is the only progress
									// shown, so the load-more footer is marked failed only for an
									// appended page.
									if (!reload) {
										mListView
												.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
									}

									// Rows already on screen, from the cache or earlier pages,
									// stay in place; the error page covers only an empty list.
									if (mItemList == null
											|| mItemList.size() == 0) {
										mOtherPageManager.showNetError();
									}
								}
							});
						}

					}

					// A failed connection is handled the same way as an unreadable response.
					@Override
					public void onConnectionError(ProjProtocolTask t,
							Exception e) {
						e.printStackTrace();
						Logger.d(tag, "" + e);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mRefreshLayout.setRefreshing(false);
								if (!reload) {
									mListView
											.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
								}

								if (mItemList == null || mItemList.size() == 0) {
									mOtherPageManager.showNetError();
								}
							}
						});

					}
				}, mTopType, size, mCurrentIndex);

		// The task runs through ProjTaskHandler. Its callbacks hop to the UI thread before
		// touching views or the list.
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
		// A pull-to-refresh restarts at page 1, with paging open again, and replaces the current
		// rows.
		mCurrentIndex = 1;
		mHasNextPage = true;
		loadDate(mCurrentIndex, MAX_SIZE, true);
	}

	@Override
	public void onLoadMore(View view) {
		if (mHasNextPage) {
			loadDate(mCurrentIndex, MAX_SIZE, false);
			// The base class's load-more step runs only when a request is actually sent.
			super.onLoadMore(view);
		}
	}

	@Override
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

}
