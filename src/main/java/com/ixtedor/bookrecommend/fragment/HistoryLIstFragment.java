/*
 * Lists the locally stored browsing history as one text row per book, read from HistoryDao without
 * any network request. Tapping a row opens BookDefailFragment through CategoryActivity, passing
 * the BookInfo as "book" and using its book name as the title. When the history is empty, the
 * empty page with a message replaces the list.
 */
package com.ixtedor.bookrecommend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.activity.CategoryActivity;
import com.ixtedor.bookrecommend.dao.HistoryDao;
import com.ixtedor.bookrecommend.item.LinearItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryLIstFragment extends ListItemFragment {

	private static String tag = "RankLIstFragment";

	private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();

	/**
	 * Built without a retry override, since this page has no network request to repeat.
	 */
	private OtherPageManager mOtherPageManager;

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

		mOtherPageManager = new OtherPageManager(view,
				R.id.main_layout);
		mOtherPageManager.showLoading();
		setVisiableLoadMoreView(false);

		loadDB();
		return view;
	}

	/**
	 * Reads history synchronously on the calling thread; a null list is treated as empty. The
	 * list is rebuilt, so a view made again shows each entry once.
	 */
	private void loadDB() {
		// Cleared first, so a second onCreateView does not add the history twice.
		mItemList.clear();
		List<BookInfo> list = HistoryDao.getBookList();
		for(int i=0;list != null&&i<list.size();i++){
			// Captured per row so each row's click opens its own book.
			final BookInfo info = list.get(i);
			mItemList.add(new LinearItem(list.get(i).bookname) {
				@Override
				public void onClick(Activity activity) {
					Bundle args = new Bundle();
					args.putSerializable("book", info);
					// getActivity() must be a BaseActivity, or this cast throws when the row is
					// tapped.
					CategoryActivity.startFragment(
							BookDefailFragment.class, args,
							(BaseActivity) getActivity(), info.bookname);

				}
			});
		}	
		// The loading page is hidden before the empty check, so an empty history shows the empty
		// page instead.
		mOtherPageManager.hideLoading();

		notifyDataSetChanged();
		if(mItemList.size() == 0){
			mOtherPageManager.showEmptyPage("没有浏览记录",	"");
		}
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
	public void onLoadMore(View view) {
		super.onLoadMore(view);
	}

	@Override
	protected View getListView(View view) {
		return view.findViewById(R.id.listview);
	}

}
