/*
 * Same paged search screen as the exact-match fragment, but requests go through SearchTask.
 * Searching, retrying and the initial "key" argument each call loadDate with index 0 and reload
 * true, and load-more asks for mCurrentIndex. The task listener parses the JSON reply, then posts
 * the list change, the index step and paraseData to the UI thread. paraseData maps each book with
 * Gson, sets the footer from the page length and hides the loading views. The fields mItemList,
 * mCurrentIndex and mHasNextPage are shared by these paths.
 */
package com.ixtedor.bookrecommend.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import com.ixtedor.bookrecommend.task.SearchTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends ListItemFragment implements TextWatcher
{
	/**
	 * Serves both as the log tag and as the cache key passed to PageDiscache.save.
	 */
	private static String tag = "CategoryFragment";
	private OtherPageManager mOtherPageManager;
	/**
	 * Rows shown by the list; getItems returns this instance, so changes must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
	/**
	 * A new search sets this back to 1 even though it requests index 0. The first successful reply
	 * moves this to 2, so the next load-more requests 2.
	 */
	private int mCurrentIndex = 1;
	/**
	 * Checked by onLoadMore. It is cleared only by a reply that lacks "books" and restored by any
	 * new search or retry.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Page size sent with each request. A reply shorter than this ends paging in the footer.
	 */
	private final static int MAX_SIZE = 10;
	private View mSearchBtn, mClearTextBtn, mBack;
	/**
	 * Search text used by loadDate, updated from the editor only when a search starts or the clear
	 * button is pressed.
	 */
	private String mKey = "";
	private SwipeRefreshLayout mRefreshLayout;
	private EditText mSearchEidtor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TCAgent.onPageStart(ReadApplication.getInstance(), getClass().getSimpleName());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		TCAgent.onPageEnd(ReadApplication.getInstance(), getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Both retry paths repeat the first-page search with the current mKey and reset the paging
		// state.
		mOtherPageManager = new OtherPageManager(view, R.id.main_layout)
		{

			@Override
			public void onNetErrorRetry(View v)
			{
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(0, MAX_SIZE, true);
			}

			@Override
			public void onEmptyActionRetry(View v)
			{
				mOtherPageManager.showLoading();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(0, MAX_SIZE, true);
			}
		};
		mSearchBtn = view.findViewById(R.id.searchBtn);
		mClearTextBtn = view.findViewById(R.id.clearTextBtn);
		mBack = view.findViewById(R.id.backBtn);
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mKey must be set before loadDate, which passes mKey to the task it builds.
				mKey = mSearchEidtor.getText().toString();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(0, MAX_SIZE, true);
				mOtherPageManager.showLoading();
				mSearchEidtor.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard after the search starts.
				imm.hideSoftInputFromWindow(mSearchEidtor.getWindowToken(), 0);
			}
		});
		mClearTextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empties the editor and key only; the shown results and paging state are left as
				// they are.
				mSearchEidtor.setText("");
				mKey = "";
			}
		});
		mSearchEidtor = (EditText) view.findViewById(R.id.searchBar);
		mSearchEidtor.addTextChangedListener(this);
		mSearchEidtor.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returns true only for the search action, which consumes it; any other editor
				// action falls through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					mKey = mSearchEidtor.getText().toString();
					mCurrentIndex = 1;
					mHasNextPage = true;
					loadDate(0, MAX_SIZE, true);
					mOtherPageManager.showLoading();
					mSearchEidtor.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEidtor.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

		// Routes the list's load-more events to onLoadMore in this fragment.
		mListView.setOnloadMoreListenser(this);
		setVisiableLoadMoreView(true);
		if(getArguments() !=null)
		{
			// With a non-empty "key" argument the search runs immediately. A missing or empty key
			// leaves the screen idle until the user searches.
			mKey = getArguments().getString("key");
			if(!TextUtils.isEmpty(mKey))
			{
				mSearchEidtor.setText(mKey);
				loadDate(0, MAX_SIZE, true);
				mOtherPageManager.showLoading();
			}
		}
		return view;
	}

	private void paraseData(final JSONArray booklist)
	{
		Logger.d(tag, "paraseData " + booklist);
		if (booklist != null)
		{
			Gson gson = new Gson();
			for (int i = 0; booklist != null && i < booklist.length(); i++)
			{
				// Gson builds a BookInfo from each element's string form. Tapping through
				// callParent reports event 3002 with the id and name joined by a comma.
				BookInfo bookinfo = gson.fromJson(booklist.optString(i), BookInfo.class);
				mItemList.add(new SingleBookItem(bookinfo){

					public void callParent(BookInfo obj, int position)
					{
						Statics.onEvent(3002, obj.id + ","+ obj.bookname);
					}});
			}
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// A page shorter than MAX_SIZE books marks the end of the results in the footer.
					// A full page leaves load-more available.
					if(booklist.length()<MAX_SIZE)
						mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
					else
						mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
					// Notifies after all books of the page are appended, then hides the loading
					// view and stops the refresh spinner.
					notifyDataSetChanged();
					mOtherPageManager.hideLoading();
					mRefreshLayout.setRefreshing(false);
				}

			});
		}
	}

	/**
	 * Builds a SearchTask for the current mKey, page index and size, then queues it. reload
	 * decides whether a good reply clears the list first; load-more passes false so pages
	 * accumulate. Event 3001 is reported with the key on each call.
	 */
	private void loadDate(int index, int size, final boolean reload)
	{
		Statics.onEvent(3001, mKey);
		SearchTask task = new SearchTask(new ProjJSONNetTaskListener()
		{

			@Override
			public void onConnectionError(ProjProtocolTask task, Exception e)
			{
				e.printStackTrace();
				Logger.d(tag, "" + e);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Errors stop both the spinner and the loading view. The footer error is
						// set only for load-more, and the network-error page appears only when the
						// list is empty.
						mRefreshLayout.setRefreshing(false);
						mOtherPageManager.hideLoading();
						if(!reload)
							mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
						if(mItemList == null || mItemList.size() == 0)
							mOtherPageManager.showNetError();
					}

				});
			}

			@Override
			public void onConnectionRecieveData(ProjProtocolTask task, String responseString, long responseLength)
			{
				try
				{
					JSONObject json = new JSONObject(responseString);
					// A missing or non-array "books" gives null here, which ends paging.
					final JSONArray booklist = json.optJSONArray("books");
					if (booklist == null)
					{
						mHasNextPage = false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mOtherPageManager.hideLoading();
								// The empty page is used only when nothing is listed, while the
								// footer is set to no results either way.
								if(mItemList.size() == 0)
									mOtherPageManager.showEmptyPage("没有数据", "请稍后重试");
								mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
								notifyDataSetChanged();
							}

						});
					} else
					{
						// The list is still unchanged at this point, because clearing happens in
						// the runnable below. Only a reply that arrives while nothing is listed
						// gets cached.
						if (mItemList.size() == 0)
							PageDiscache.getInstance().save(tag, booklist.toString());
						// The list changes only on the UI thread, in one step with its notify.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Clearing waits for the reply, so a failed new search leaves the
								// old rows in place.
								if(reload)
									mItemList.clear();
								mCurrentIndex++;
								paraseData(booklist);
							}

						});
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Logger.d(tag, "" + e);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mRefreshLayout.setRefreshing(false);
							mOtherPageManager.hideLoading();
							if(!reload)
								mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
							if(mItemList == null || mItemList.size() == 0)
								mOtherPageManager.showNetError();
						}

					});
				}
			}

		}, mKey, size, index);
		ProjTaskHandler.getInstance().addTask(task);
	}

	@Override
	public ArrayList<BaseItem> getItems()
	{
		// Gives the base class the live list rather than a copy.
		return mItemList;
	}

	@Override
	protected int getResourceId()
	{
		return R.layout.search_layout;
	}

	@Override
	public void onLoadMore(View view)
	{
		// Once paging has ended, load-more does nothing, not even the base class handling.
		if (mHasNextPage)
		{
			loadDate(mCurrentIndex, MAX_SIZE, false);
			super.onLoadMore(view);
		}
	}

	@Override
	protected View getListView(View view)
	{
		return view.findViewById(R.id.listview);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// The watcher callbacks log text changes only; searches start solely from the button, the
		// keyboard action, an argument or a retry.
		Logger.d(tag, "beforeTextChanged "+s.toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Logger.d(tag, "onTextChanged "+s.toString());
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		Logger.d(tag, "afterTextChanged "+s.toString());
	}
}
