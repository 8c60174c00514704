/*
 * Runs a paged book search that sends the typed key through SearchExactTask and shows each
 * returned book as a SingleBookItem row. A search starts from the search button, the keyboard
 * search action, a non-empty "key" argument or a retry on the error or empty page. Each of these
 * calls loadDate with index 0 and reload set, and all but the argument path first reset
 * mCurrentIndex to 1 and mHasNextPage to true. Load-more calls loadDate with mCurrentIndex
 * instead. Reply handlers post their work through runOnUiThread, where the list is changed,
 * paraseData appends the page and sets the footer status, and the loading views are hidden.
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
import com.ixtedor.bookrecommend.task.SearchExactTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchExactFragment extends ListItemFragment implements TextWatcher
{
	/**
	 * Used as the log tag and also as the PageDiscache key under which the first page of results
	 * is saved.
	 */
	private static String tag = "CategoryFragment";
	private OtherPageManager mOtherPageManager;
	/**
	 * Backs the list; getItems hands this same instance to the base class. Rows are appended only
	 * by paraseData, and the list is cleared only when a reload reply arrives.
	 */
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
	/**
	 * Page counter for load-more. A new search sets it back to 1 and passes 0 to loadDate; a
	 * successful reply raises it to 2, so the next load-more asks for page 2.
	 */
	private int mCurrentIndex = 1;
	/**
	 * Gates onLoadMore. It becomes false only when a reply has no "books" array, and each new
	 * search or retry sets it back to true.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Sent as the page size with every request and compared with the reply length to decide
	 * whether more pages remain.
	 */
	private final static int MAX_SIZE = 10;
	private View mSearchBtn, mClearTextBtn, mBack;
	/**
	 * The key sent by loadDate. It is read from the editor only when a search is started, so later
	 * typing does not change the key used by load-more.
	 */
	private String mKey = "";
	private SwipeRefreshLayout mRefreshLayout;
	private EditText mSearchEidtor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Analytics page start here is paired with the page end in onDestroy, both keyed by the
		// class's simple name.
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
		// Overlays loading, network-error and empty views on main_layout. Both retry hooks restart
		// from the first page in the same way as a new search.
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
				// The key is captured before loadDate runs, because loadDate reads mKey when it
				// builds the task.
				mKey = mSearchEidtor.getText().toString();
				mCurrentIndex = 1;
				mHasNextPage = true;
				loadDate(0, MAX_SIZE, true);
				// Loading is shown after the task is queued; the reply handlers hide it again on
				// the UI thread.
				mOtherPageManager.showLoading();
				mSearchEidtor.clearFocus();
				// Drops focus and closes the soft keyboard so the results are not hidden behind
				// it.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEidtor.getWindowToken(), 0);
			}
		});
		mClearTextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears only the text and the key. The current results stay on screen and no
				// request is sent.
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
				// Only the keyboard's search action starts a search and is consumed with true.
				// Other actions return false and get their default handling.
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

		// The fragment itself receives load-more events; see onLoadMore.
		mListView.setOnloadMoreListenser(this);
		setVisiableLoadMoreView(true);
		if(getArguments() !=null)
		{
			// A missing "key" argument gives null, which TextUtils.isEmpty treats as empty, so the
			// page then waits for the user. A non-empty key starts a search at once, using the
			// initial paging values of 1 and true.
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
				// Each array element is taken as a JSON string and mapped by Gson onto BookInfo.
				// The row subclass reports event 3002 with the book's id and name when callParent
				// is called.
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
					// Fewer than MAX_SIZE books means this was the last page, and the footer shows
					// no more results. The size passed to the request is also MAX_SIZE.
					if(booklist.length()<MAX_SIZE)
						mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
					else
						mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
					// The adapter is notified only after the whole page has been appended.
					notifyDataSetChanged();
					mOtherPageManager.hideLoading();
					mRefreshLayout.setRefreshing(false);
				}

			});
		}
	}

	/**
	 * Queues one request for page index with size books. reload true means a successful reply
	 * replaces the list, and false means it appends for load-more. Every call reports event 3001
	 * with the current key.
	 */
	private void loadDate(int index, int size, final boolean reload)
	{
		Statics.onEvent(3001, mKey);
		SearchExactTask task = new SearchExactTask(new ProjJSONNetTaskListener()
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
						// A failure stops the refresh spinner and loading view. The footer shows
						// an error only for load-more, and the full network-error page appears
						// only when no rows are on screen, so earlier results stay visible.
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
					// optJSONArray returns null when "books" is absent or is not an array, which
					// leads into the branch below.
					final JSONArray booklist = json.optJSONArray("books");
					// A reply without a "books" array ends paging until the next search or retry
					// sets mHasNextPage back to true.
					if (booklist == null)
					{
						mHasNextPage = false;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								mOtherPageManager.hideLoading();
								// The empty page appears only if nothing is listed yet; otherwise
								// the footer alone reports that no more results are available.
								if(mItemList.size() == 0)
									mOtherPageManager.showEmptyPage("没有数据", "请稍后重试");
								mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
								notifyDataSetChanged();
							}

						});
					} else
					{
						// This check runs before the UI-thread clear. A first search caches its
						// page, but a new search made while results are still shown finds the list
						// non-empty and saves nothing.
						if (mItemList.size() == 0)
							PageDiscache.getInstance().save(tag, booklist.toString());
						// The list changes only on the UI thread, in one step with its notify.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// The list is cleared only when the reply arrives, just before
								// the new page is parsed in, so the old results stay until then.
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
		// Returns at once; the listener above receives the result.
		ProjTaskHandler.getInstance().addTask(task);
	}

	@Override
	public ArrayList<BaseItem> getItems()
	{
		// Returns the live list, not a copy.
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
		// When paging has ended, the event is ignored and super.onLoadMore is not called.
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
		// The three watcher callbacks only log the text; typing never starts a search.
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
