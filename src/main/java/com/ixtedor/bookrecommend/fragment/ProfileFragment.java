/*
 * Builds the profile screen's rows each time onCreateView runs and keeps them in mItemList. The
 * ListItemFragment base reads them through getItems and draws them in the list view of
 * refresh_list_layout. Each row's onClick opens its own screen: two go through
 * CategoryActivity.startFragment, and the feedback row starts an activity directly. Analytics page
 * timing starts in onCreate and ends in onDestroy under the class's simple name.
 */
package com.ixtedor.bookrecommend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.meiqia.meiqiasdk.activity.MQMessageFormActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.item.LinearItem;
import com.ixtedor.bookrecommend.item.ProfileItem;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * Fixed profile menu: a header item followed by three rows. It has no paging or refresh; the list
 * is built each time the view is made.
 */
public class ProfileFragment extends ListItemFragment {
	private static final String tag = "ProfileFragment";

	/**
	 * Lives as long as the fragment, not its view, so a rebuilt view would double the rows without
	 * the clear in onCreateView.
	 */
	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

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

		setTypeSize(4);
		// The menu has no further rows to fetch, so the load-more footer stays hidden.
		setVisiableLoadMoreView(false);

		// Rows are added in display order to an emptied list. The header must come first.
		mItemList.clear();
		mItemList.add(new ProfileItem());
		mItemList.add(new LinearItem("我的书架") {

			@Override
			public void onClick(Activity ac) {
				// The cast needs the host activity to be a BaseActivity; any other host throws
				// ClassCastException on tap.
				CategoryActivity.startFragment(BookShelfFragment.class, null,
						(BaseActivity) ac, "书架");

			}
		});

		mItemList.add(new LinearItem("浏览记录") {

			@Override
			public void onClick(Activity ac) {
				CategoryActivity.startFragment(HistoryLIstFragment.class,
						null, (BaseActivity) ac, "历史记录");

			}
		});

		mItemList.add(new LinearItem("用户反馈") {

			@Override
			public void onClick(Activity ac) {
				// Started from the fragment itself, with the fragment's host activity as the
				// Intent's context rather than the activity passed in.
				ProfileFragment.this.startActivity(new Intent(getActivity(),
						MQMessageFormActivity.class));

			}
		});

		// Tells the base class that getItems has new contents, once all four rows are in.
		notifyDataSetChanged();
		return view;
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
	protected View getListView(View root) {
		return root.findViewById(R.id.listview);
	}

}
