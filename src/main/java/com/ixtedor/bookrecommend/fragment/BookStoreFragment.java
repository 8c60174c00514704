/*
 * Builds the book store home list: a category header, then, for each section object in a JSON
 * array, a title row, up to two rows of four books and a more row. onCreateView shows the loading
 * view and fills the list from the disk cache stored under this class's tag. It then queues
 * BookStoreTask, and a good reply is parsed on the UI thread and then cached. Pull-to-refresh and
 * the error page's retry both rerun loadData, and a failure shows the error page only while the
 * list is empty.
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
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.item.BooksItem;
import com.ixtedor.bookrecommend.item.CategoryItem;
import com.ixtedor.bookrecommend.item.MoreItem;
import com.ixtedor.bookrecommend.item.TitleItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.BookStoreTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookStoreFragment extends ListItemFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String tag = "BookStoreFragment";
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * Page-view analytics follow visibility here: hiding the fragment ends the page record and
	 * showing it starts one, both keyed by the simple class name.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			TCAgent.onPageEnd(ReadApplication.getInstance(), this.getClass()
					.getSimpleName());
		} else {
			TCAgent.onPageStart(ReadApplication.getInstance(), this.getClass()
					.getSimpleName());
		}
	}

	private OtherPageManager mOtherPageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {
			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				loadData();
			}
		};
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);
		mOtherPageManager.showLoading();
		setTypeSize(4);
		// The cache is read before the request is queued, so saved sections can show while the
		// reply is pending; paraseData then replaces them when the reply arrives.
		loadCache();
		loadData();
		return view;
	}

	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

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
	 * Appends one section to mItemList: a title row, book rows of up to four each, and a MoreItem
	 * carrying the section tag. A null array adds nothing, while an empty array still adds the
	 * title and the MoreItem with no book rows. Tapping a book or the more row reports an event
	 * through Statics.onEvent.
	 */
	private void paraseBooks(JSONArray booklist, String title, String tag) {
		if (booklist == null)
			return;
		Gson gson = new Gson();
		mItemList.add(new TitleItem(title));
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		for (int i = 0; booklist != null && i < booklist.length(); i++) {
			BookInfo bookinfo = gson.fromJson(booklist.optString(i),
					BookInfo.class);
			list.add(bookinfo);
			// A row closes when it holds four books or the array ends. With 6 books the rows are i
			// 0-3 and 4-5; with 10 books they are i 0-3 and 4-7, and the check below stops the
			// loop at i 7.
			if (list.size() == 4 || i == booklist.length() - 1) {
				mItemList.add(new BooksItem(list) {

					public void callParent(BookInfo obj, int position) {
						Statics.onEvent(1002, obj.id + ","
								+ obj.bookname);
					}
				});
				// A fresh list starts each row, so later books never go into the list already
				// passed to the previous row.
				list = new ArrayList<BookInfo>();
			}
			// show at most two rows of four books per section
			if ((i + 1) / 4 == 2)
				break;
		}
		mItemList.add(new MoreItem("查看更多", tag) {
			public void callParent(Object obj, int position) {
				Statics.onEvent(2004, obj.toString());
			}
		});
	}

	/**
	 * Rebuilds the whole list from scratch: the category header, then one section per object.
	 * Entries that are not objects are skipped. It runs on the UI thread, where the adapter reads
	 * the list.
	 */
	private void paraseData(JSONArray jsonlist) {
		if (jsonlist == null)
			return;
		// Cleared first because the cache and each reply both build the full list; without this, a
		// refresh would append duplicate sections.
		mItemList.clear();
		mItemList.add(new CategoryItem(null));
		for (int i = 0; i < jsonlist.length(); i++) {
			JSONObject jsonitem = jsonlist.optJSONObject(i);
			if (jsonitem == null)
				continue;
			String title = jsonitem.optString("title");
			JSONArray books = jsonitem.optJSONArray("books");
			paraseBooks(books, title, title);
		}
		// Hiding the loading view and stopping the spinner here ends both the first load and a
		// pull-to-refresh.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mOtherPageManager.hideLoading();
				mRefreshLayout.setRefreshing(false);
				notifyDataSetChanged();
			}
		});
	}

	private void loadData() {
		BookStoreTask task = new BookStoreTask(
				new ProjJSONNetTaskListener() {
					@Override
					public void onConnectionRecieveData(
							final ProjProtocolTask protocolTask, String data,
							long contentLength) {
						try {
							// The cache is written only after parsing succeeds, so a bad response
							// never replaces good cached data. Parsing changes the list, so it runs
							// on the UI thread, and a failure there takes the error path.
							final JSONArray json = new JSONArray(data);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										paraseData(json);
										PageDiscache.getInstance().save(tag,
												json.toString());
									} catch (Exception e) {
										onConnectionError(protocolTask, e);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Logger.d(tag, e + "");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRefreshLayout.setRefreshing(false);
									// A reply that is not a JSON array stops the spinner but keeps
									// any rows already shown; the error page appears only when
									// nothing is listed.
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

	/**
	 * Refresh has no paging: it re-requests the whole store, and paraseData replaces the list.
	 */
	@Override
	public void onRefresh() {
		Logger.d(tag, "onRefresh ");
		loadData();
	}

	@Override
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

}
