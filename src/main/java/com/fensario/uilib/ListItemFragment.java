/*
 * Abstract fragment that shows a list of self-rendering BaseItem rows in a LoadMoreListView with a
 * load-more footer. onCreateView must run first: it creates the backing list and wires up the list
 * view, whose layout and lookup come from the subclass. Each notifyDataSetChanged call pulls a
 * fresh list from getItems, assigns view types by item class, creates the adapter on first use and
 * refreshes it. The adapter hands each row's creation and clicks to the item itself. When
 * scrolling stops, the item in the middle of the visible range is told that it is current.
 */
package com.fensario.uilib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.util.ViewHolder;
import com.fensario.uilib.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,LoadMoreListView.LoadMoreListener {
	private static final String tag = "ListItemFragment";
	private ArrayList<BaseItem> mDatalist;
	protected LoadMoreListView mListView;
	private ListItemAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private int mTypeSize = 1;
	/**
	 * Maps each item class name to a view type, numbered in order of first appearance and kept for
	 * the life of the fragment, so recycled rows keep their type. For items A, B, A this gives A=0
	 * and B=1, so the type size must be 2.
	 */
	private HashMap<String, Integer> mDataMap = new HashMap<String, Integer>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		return false;
	}
	
	/**
	 * ListView reads the view type count when the adapter is set, so call this before the first
	 * notifyDataSetChanged.
	 */
	protected void setTypeSize(int typesize)
	{
		mTypeSize = typesize;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Logger.d(tag,		"onScrollStateChanged " + scrollState + " position "+(view.getFirstVisiblePosition() + view.getLastVisiblePosition()) / 2+" size "+mDatalist.size());
			try
			{
				// The middle of the visible range, by integer division: first 4 and last 9 give
				// item 6. A position outside mDatalist throws IndexOutOfBoundsException, which is
				// caught and printed.
				mDatalist.get((view.getFirstVisiblePosition() + view.getLastVisiblePosition()) / 2).onCurrentSelected();
			}catch(Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	protected abstract int getResourceId();

	protected abstract View getListView(View root);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(getResourceId(), null);
		mLayoutInflater = inflater;
		mDatalist = new ArrayList<BaseItem>();
		mListView = (LoadMoreListView)getListView(rootview);
		// The footer starts hidden until setVisiableLoadMoreView shows it.
		View loadmoreview = inflater.inflate(R.layout.loadmorefooter, null);
		mListView.setLoadMoreView(loadmoreview);
		loadmoreview.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(this);
		// Cleared so that the next notifyDataSetChanged builds a fresh adapter for this newly
		// inflated list view.
		mAdapter = null;
		return rootview;
	}
	public void setVisiableLoadMoreView(boolean visiable)
	{
		if(mListView!=null&&mListView.getLoadMoreView()!=null)mListView.getLoadMoreView().setVisibility(visiable?View.VISIBLE:View.GONE);
	}
	class ListItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mDatalist != null ? mDatalist.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return mDatalist != null ? mDatalist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {

			return mTypeSize >= 1 ? mTypeSize : 1;
		}

		@Override
		public int getItemViewType(int position) {

			int ret = 0;
			if (mDatalist != null) {
				BaseItem item = mDatalist.get(position);
				if (item != null) {
					// Every item in mDatalist was registered in mDataMap by notifyDataSetChanged,
					// so the lookup finds its class.
					ret = mDataMap.get(item.getClass().getName());
				}
			}
			return ret;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BaseItem item = mDatalist.get(position);
			item.setPosition(position);
			// When the fragment is detached from an activity, the item gets getBaseActivity()
			// instead.
			if(getActivity() != null)
			{
				item.setActivity(getActivity());
			}
			else
			{
				item.setActivity(getBaseActivity());
			}
			// The item inflates or reuses convertView itself; ListView only passes back a recycled
			// view of the same view type, which here means the same item class.
			View view = item.onCreateView(convertView, mLayoutInflater);
			// Items that intercept clicks get a listener on the row view that calls their own
			// onClick with the current activity, again falling back to getBaseActivity().
			if (item.isInterceptClick() && view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							item.onClick(getActivity());
						}
						else
						{
							item.onClick(getBaseActivity());
						}
					}
				});
			}
			return view;
		}
	}

	public abstract ArrayList<BaseItem> getItems();

	public void notifyDataSetChanged() {
		// Rebuilds the list from getItems(); a null or empty result leaves it empty. A class seen
		// for the first time takes the next free view type.
		mDatalist.clear();
		int index = mDataMap.size();

		ArrayList<BaseItem> itemlist = getItems();
		for (int i = 0; itemlist != null && itemlist.size() != 0 && i < itemlist.size(); i++) {
			mDatalist.add(itemlist.get(i));
			if (!mDataMap.containsKey(itemlist.get(i).getClass().getName())) {
				mDataMap.put(itemlist.get(i).getClass().getName(), index);
				index++;
			}
		}
		if (mAdapter == null) {
			mAdapter = new ListItemAdapter();
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
		
	}

@Override
public void onLoadMore(View loadmoreview) {
	Logger.d(tag, "onLoadMore");
	TextView loadmoretext = ViewHolder.get(loadmoreview, R.id.content);
	View load = ViewHolder.get(loadmoreview, R.id.loadingview);
	// Shows the spinner and a loading message in the footer.
	if(load!=null&&load.getVisibility()!=View.VISIBLE)load.setVisibility(View.VISIBLE);
	loadmoretext.setText("正在努力加载中");
}

@Override
public void onLoadMoreEnd(View loadmoreview,LoadMoreListView.LoadStatus status) {
	Logger.d(tag, "onLoadMoreEnd");
	TextView loadmoretext = (TextView)loadmoreview.findViewById(R.id.content);
	// NONERESULT and LOADERROR replace the footer text and hide the spinner; any other status
	// leaves the footer as it is.
	if(status==LoadMoreListView.LoadStatus.NONERESULT)
	{
		loadmoretext.setText("没有更多内容");
		loadmoreview.findViewById(R.id.loadingview).setVisibility(View.GONE);
	}
	else if(status == LoadMoreListView.LoadStatus.LOADERROR)
	{
		loadmoretext.setText("加载更多失败");
		loadmoreview.findViewById(R.id.loadingview).setVisibility(View.GONE);
	}
	
}

public void release()
{
	
}
public   void restart()
{
	
}
}
