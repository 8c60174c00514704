/*
 * Abstract fragment that lists BasePinnedItem rows grouped into titled sections, with the current
 * section's title pinned at the top of a PinnedHeaderListView. Subclasses supply the rows through
 * getItems as ItemEntity pairs of a title and an item, and consecutive rows with the same title
 * form one section. notifyDataSetChanged copies those rows into the adapter and assigns view types
 * by item class. On first use, or after reset, it also attaches the adapter as both data source
 * and scroll listener. While scrolling, the list view asks the adapter whether the pinned header
 * is gone, visible or being pushed up by the next section, and asks it for the header text.
 */
package com.fensario.uilib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PinnedHeaderListItemFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String tag = "PinnedHeaderListItemFragment";
	private ArrayList<ItemEntity> mDatalist = new ArrayList<ItemEntity>();
	protected PinnedHeaderListView mListView;
	private ListItemAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private HashMap<String, Integer> mDataMap = new HashMap<String, Integer>();
	private int mTypeSize = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(getResourceId(), null);
		mLayoutInflater = inflater;
		// Replaced on every view creation; onCreateView has to run before notifyDataSetChanged,
		// because mListView is only set here.
		mDatalist = new ArrayList<ItemEntity>();
		mListView = (PinnedHeaderListView) getListView(rootview);
		View headerview = inflater.inflate(getHeaderResource(), mListView,
				false);
		mListView.setPinnedHeader(headerview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mAdapter = null;
		return rootview;
	}

	public static class ItemEntity {
		public String title;
		public BasePinnedItem item;

		public String getTitle() {
			return title;
		}
	}

	public int getHeaderResource() {
		return R.layout.pinned_header;
	}

	public void notifyDataSetChanged() {
		Logger.stackTrace(tag, "notifyDataSetChanged ");
		// A class seen for the first time takes the next free view type; the types are kept for
		// the fragment's life, so recycled rows keep their type.
		mDatalist.clear();
		int index = mDataMap.size();

		ArrayList<ItemEntity> itemlist = getItems();
		for (int i = 0; itemlist != null && itemlist.size() != 0
				&& i < itemlist.size(); i++) {
			mDatalist.add(itemlist.get(i));
			if (!mDataMap.containsKey(itemlist.get(i).item.getClass().getName())) {
				mDataMap.put(itemlist.get(i).item.getClass().getName(), index);
				index++;
			}
		}
		if (mAdapter == null) {
			mAdapter = new ListItemAdapter();
			// The adapter keeps its own shallow copy, so later changes to mDatalist stay invisible
			// to it until the next setDataList.
			mAdapter.setDataList(mDatalist);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
		}else{
			mAdapter.setDataList(mDatalist);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void reset(){
		// The next notifyDataSetChanged then creates a new adapter and attaches it to the list
		// view again.
		mAdapter = null;
	}

	class ListItemAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
			PinnedHeaderListView.PinnedHeaderAdapter {
		private ArrayList<ItemEntity> mList = new ArrayList<ItemEntity>();
		@Override
		public int getCount() {

			return mList != null ? mList.size() : 0;
		}
		public  void	setDataList(ArrayList<ItemEntity> list){
			// ArrayList.clone copies the list itself but shares the ItemEntity objects.
			mList = (ArrayList<ItemEntity>) list.clone();
		}
		@Override
		public Object getItem(int position) {

			return mList != null && position < mList.size() ? mList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {

			// mTypeSize starts at 0 here, so without setTypeSize the list reports a single view
			// type.
			return mTypeSize >= 1 ? mTypeSize : 1;
		}

		@Override
		public int getItemViewType(int position) {

			int ret = 0;
			if (mList != null) {
				ItemEntity itemEntity = mList.get(position);
				if (itemEntity != null) {
					ret = mDataMap.get(itemEntity.item.getClass().getName());
				}
			}
			return ret;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemEntity itemEntity = mList.get(position);
			final BasePinnedItem item = itemEntity.item;
			Logger.d(tag, "position " + position + " Item "+ item.getClass().getSimpleName()+" type "+ getItemViewType(position));
			item.setPosition(position);
			if (getActivity() != null) {
				item.setActivity(getActivity());
			}
			if(convertView == null){
				// A separate header view is inflated only for a new row; for a recycled row the
				// item keeps whatever header view it already holds.
				item.mHeaderView = LayoutInflater.from(getActivity()).inflate(getHeaderResource(), null);
			}
			View view = item.onCreateView(convertView, mLayoutInflater);
			item.isNeedTitle = needTitle(position);
			if(item.isNeedTitle){
				// The first row of a section asks its item whether to show the header; every other
				// row hides it.
				boolean showheader = item.handleTitle(view, itemEntity.getTitle());
				if(showheader)item.mHeaderView.setVisibility(View.VISIBLE);
				else item.mHeaderView.setVisibility(View.GONE);
			}
			else 
			{
				item.mHeaderView.setVisibility(View.GONE);
			}
			if (item.isInterceptClick()) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							item.onClick(getActivity());
						}
					}
				});
			}
			return view;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView) {
				try {
					((PinnedHeaderListView) view)
							.controlPinnedHeader(firstVisibleItem);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public int getPinnedHeaderState(int position) {
			if (getCount() == 0 || position < 0) {
				return PINNED_HEADER_GONE;
			}
			// For titles A, A, B, position 1 is the last A row, so the header is pushed up by the
			// B section; positions 0 and 2 keep it visible.
			if(isMove(position)){
				return PINNED_HEADER_PUSHED_UP;
			}
			return PINNED_HEADER_VISIBLE;
		}

		@Override
		public void configurePinnedHeader(View headerView, int position,
				int alpaha) {
			ItemEntity itemEntity = (ItemEntity) getItem(position);
			String headerValue = itemEntity.getTitle();
			// An empty or null title leaves the header showing whatever text it had before.
			if (!TextUtils.isEmpty(headerValue)) {
				handleTitle(headerView, position, headerValue);
			}
		}

		private boolean needTitle(int position) {
			// A row starts a section when it is first or when its title differs from the previous
			// row's; titles A, A, B give true, false, true. A null title on either side counts as
			// no new section.
			if (position == 0) {
				return true;
			}
			if (position < 0) {
				return false;
			}
			ItemEntity currentEntity = (ItemEntity) getItem(position);
			ItemEntity previousEntity = (ItemEntity) getItem(position - 1);
			if (currentEntity == null || previousEntity == null) {
				return false;
			}
			String currentTitle = currentEntity.title;
			String previousTitle = previousEntity.title;
			if (previousTitle == null || currentTitle == null) {
				return false;
			}
			return !currentTitle.equals(previousTitle);
		}
		private boolean isMove(int position){
			ItemEntity currentEntity = (ItemEntity) getItem(position);
			ItemEntity nextEntity = (ItemEntity) getItem(position + 1);
			if (currentEntity == null || nextEntity == null) {
				return false;
			}
			// 判断是否需要开始移动了
			String currentTitle = currentEntity.getTitle();
			String nextTitle = nextEntity.getTitle();
			if ((currentTitle != null && nextTitle != null && !currentTitle
					.equals(nextTitle))) {
				return true;

			}
			return false;
		}

		@Override
		public boolean needHeader(int position) {
			boolean needheader = false;
			try {
				// Reads the fragment's mDatalist; an out-of-range position is caught, printed and
				// gives false.
				ItemEntity itemEntity = mDatalist.get(position);
				if (!TextUtils.isEmpty(itemEntity.title)) {
					needheader = true;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return needheader;
		}
	}

	protected int getResourceId() {
		return R.layout.listlayout;
	}

	/**
	 * The default lookup finds R.id.listview in R.layout.listlayout; whatever it returns must be a
	 * PinnedHeaderListView, because onCreateView casts it.
	 */
	protected View getListView(View root) {

		return root.findViewById(R.id.listview);
	}

	public abstract ArrayList<ItemEntity> getItems();

	public void setTypeSize(int size) {
		mTypeSize = size;
	}

	/**
	 * Also used for the pinned header, so the header layout must contain a TextView with the id
	 * header.
	 */
	public void handleTitle(View headerView, int position, String headerValue) {
		TextView headerTextView = (TextView) headerView
				.findViewById(R.id.header);
		headerTextView.setText(headerValue);
	}

}
