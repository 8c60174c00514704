/*
 * Shows a paged list of books for one category, one SingleBookItem row per book, asking for ten
 * books per request. The category comes from the fragment arguments and also keys the disk cache,
 * which is read before the first request is queued. loadDate requests page mCurrentIndex. A page
 * that replaces the list clears it first, while load-more appends, and each successful page
 * advances mCurrentIndex on the UI thread.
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
import com.ixtedor.bookrecommend.task.GetBookListByCategoryTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Holds the class name for the first log line; onCreateView then adds the category, and from
	 * then on it serves as both the log tag and the disk-cache key.
	 */
	private String tag = "CategoryFragment";
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
	/**
	 * This is the next page index to request. It starts at 1, is reset to 1 on refresh or retry and
	 * increments after each successful page.
	 */
	private int mCurrentIndex = 1;
	/**
	 * Set to false when a reply lacks a books array and back to true by refresh or retry;
	 * onLoadMore requests nothing while it is false.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Page size sent as the size argument with every request.
	 */
	private static final int MAX_SIZE = 10;
	private String mCategory = "";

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
		// getArguments() must be non-null here; the category string goes with each request and
		// picks the cache key below.
		mCategory = getArguments().getString("category");
		Logger.d(tag, "category " + mCategory);
		// cache key per category
		tag = "CategoryFragment" + mCategory;
		// Both retry actions restart paging from page 1 and replace the list, as onRefresh does.
		mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(mCurrentIndex, MAX_SIZE, true);
			}

			@Override
			public void onEmptyActionRetry(View v) {
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(mCurrentIndex, MAX_SIZE, true);
			}
		};
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		mOtherPageManager.showLoading();
		// Scrolling to the end calls onLoadMore on this fragment, which asks for the next page.
		mListView.setOnloadMoreListenser(this);
		setVisiableLoadMoreView(true);
		// The cached first page is appended to the still-empty list, so it shows until the page 1
		// reply clears and replaces it.
		loadCache();
		// The first request asks for page 1, as refresh and retry do. All three replace the list,
		// and each success moves mCurrentIndex forward.
		loadDate(mCurrentIndex, MAX_SIZE, true);
		return view;
	}

	@Override
	public ArrayList<BaseItem> getItems() {
		return mItemList;
	}

	private void loadCache() {
		try {
			String jsonstr = PageDiscache.getInstance().get(tag);
			if (!TextUtils.isEmpty(jsonstr)) {
				JSONArray jsonlist = new JSONArray(jsonstr);
				paraseData(jsonlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one row per book without clearing; callers clear first on a reload. Each tap reports
	 * the book id and name through Statics.onEvent. After the rows are added, the UI runnable
	 * hides loading, stops the spinner and marks the load-more footer finished.
	 */
	private void paraseData(final JSONArray booklist) {
		Logger.d(tag, "paraseData " + booklist);
		if (booklist == null)
			return;
		Gson gson = new Gson();
		for (int i = 0; booklist != null && i < booklist.length(); i++) {
			BookInfo bookinfo = gson.fromJson(booklist.optString(i),
					BookInfo.class);
			mItemList.add(new SingleBookItem(bookinfo) {
				public void callParent(BookInfo obj, int position) {
					Statics.onEvent(6002,
							obj.id + "," + obj.bookname);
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

	/**
	 * index is the page to ask for, size the number of books per page, and reload is true when the
	 * page replaces the list rather than extends it. They reach the task in the order category,
	 * size, index.
	 */
	private void loadDate(int index, int size, final boolean reload) {
		GetBookListByCategoryTask tTask = new GetBookListByCategoryTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(
							ProjProtocolTask protocolTask, String data,
							long contentLength) {
						try {
							JSONObject object = new JSONObject(data);
							final JSONArray booklist = object
									.optJSONArray("books");
							// A missing "books" array marks the end of data. It stops further
							// load-more calls until a refresh or retry restarts paging. On a page
							// that replaces the list it empties the list, and the empty page
							// appears when nothing is listed.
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
										if (mItemList.size() == 0) {
											mOtherPageManager.showEmptyPage(
													"没有数据", "请稍后重试");
										}
										mListView
												.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
										notifyDataSetChanged();
									}
								});
								return;
							}
							// The page that replaces the list (first load, refresh, retry) is
							// cached, so the cache holds the latest first page.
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
									// Advanced only on success. For example, when page 1 arrives
									// mCurrentIndex becomes 2, and the next load-more asks for
									// page 2 with 10 books. A books array that is present but
									// empty still advances it, adds no rows and leaves
									// mHasNextPage true.
									mCurrentIndex++;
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
									// Only load-more requests report LOADERROR to the footer. On
									// any failure mCurrentIndex stays the same, so the next
									// load-more asks for that page again; shown rows stay, and the
									// error page appears only on an empty list.
									if (!reload) {
										mListView
												.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
									}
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
				}, mCategory, size, index);
		ProjTaskHandler.getInstance().addTask(tTask);
	}

	@Override
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

	@Override
	public void onRefresh() {
		Logger.d(tag, "onRefresh ");
		// Resets paging before asking for page 1, so a list that reached its end can load more
		// again.
		mCurrentIndex = 1;
		mHasNextPage = true;
		loadDate(mCurrentIndex, MAX_SIZE, true);
	}

	@Override
	protected int getResourceId() {
		return R.layout.refresh_list_layout;
	}

	@Override
	public void onLoadMore(View view) {
		// Once a response without "books" has arrived, scrolling to the end requests nothing more
		// until a refresh or retry restarts paging.
		if (!mHasNextPage) {
			return;
		}
		loadDate(mCurrentIndex, MAX_SIZE, false);
		super.onLoadMore(view);
	}
}
