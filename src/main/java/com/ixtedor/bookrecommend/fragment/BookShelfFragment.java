/*
 * Shows the bookshelf as a list: a title row, then the shelved books from the database in rows of
 * four. A separate recommendation block is filled by paraseData from a JSON "books" array. The
 * shelf part is rebuilt from the database on create, resume, refresh and activity result, and
 * whenever a shelf row reports a change through callParent. getItems joins copies of both lists,
 * shelf first, for the adapter.
 */
package com.ixtedor.bookrecommend.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseItem;
import com.fensario.uilib.ListItemFragment;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.ReadApplication;
import com.ixtedor.bookrecommend.dao.BookShelfDao;
import com.ixtedor.bookrecommend.item.BookShelfItem;
import com.ixtedor.bookrecommend.item.BooksItem;
import com.ixtedor.bookrecommend.item.MoreItem;
import com.ixtedor.bookrecommend.item.TitleItem;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfFragment extends ListItemFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private final static String tag = BookShelfFragment.class.getSimpleName();

    /**
     * Shelf rows, starting with the title row once loadDBData has run.
     */
    private ArrayList<BaseItem> mBookList = new ArrayList<BaseItem>();
    /**
     * Recommendation rows, kept apart so that a shelf reload leaves them untouched.
     */
    private ArrayList<BaseItem> mRecommendList = new ArrayList<BaseItem>();

    private SwipeRefreshLayout mRefreshLayout;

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
        mRefreshLayout = (SwipeRefreshLayout)view
                .findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        // The row types are set before the first fill hands the list its adapter.
        setTypeSize(4);
        loadDBData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDBData();
    }

    private void loadDBData() {
        // The list is cleared and rebuilt in full on each call, so repeated calls never duplicate
        // rows.
        mBookList.clear();
        mBookList.add(new TitleItem("我的书架"));
        ArrayList<BookInfo> list = BookShelfDao.getBookList();
        // A null result leaves only the title row. An empty shelf gets one BookShelfItem with no
        // books, so an empty shelf row is still listed.
        if (list != null) {
            if (list.size() > 0) {
                ArrayList<BookInfo> row = new ArrayList<BookInfo>();
                for (int i = 0; i < list.size(); i++) {
                    row.add(list.get(i));
                    // Rows close at four books or at the last book, so nine books give rows of
                    // four, four and one.
                    if (row.size() == 4 || i == list.size() - 1) {
                        BookShelfItem item = new BookShelfItem(row) {

                            @Override
                            public void callParent(Object obj, int position) {
                                super.callParent(obj, position);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadDBData();
                                    }
                                });
                            }
                        };
                        mBookList.add(item);
                        row = new ArrayList<BookInfo>();
                    }
                }
            }
            else {
                mBookList.add(new BookShelfItem(new ArrayList<BookInfo>()));
            }
        }
        notifyDataSetChanged();
    }

    private void paraseBooks(JSONArray booklist, String title, String tag) {
        if (booklist != null) {
            Gson gson = new Gson();
            mRecommendList.add(new TitleItem(title));
            ArrayList<BookInfo> list = new ArrayList<BookInfo>();
            for (int i = 0; booklist != null && i < booklist.length(); i++) {
                BookInfo bookinfo = gson.fromJson(booklist.optString(i),
                        BookInfo.class);
                list.add(bookinfo);
                if (list.size() == 4 || i == booklist.length() - 1) {
                    mRecommendList.add(new BooksItem(list));
                    list = new ArrayList<BookInfo>();
                }
                // The loop stops after the eighth book, since (i + 1) / 4 first equals 2 at i = 7,
                // which caps the block at two rows.
                if ((i + 1) / 4 == 2) {
                    break;
                }
            }
            // The more row gets the tag argument, which paraseData passes as the same text as the
            // title.
            mRecommendList.add(new MoreItem("更多" + title, tag));
        }
    }

    private void paraseData(JSONObject json) {
        if (json != null) {
            // Clearing first means each reply replaces the previous recommendations instead of
            // adding to them.
            mRecommendList.clear();
            paraseBooks(json.optJSONArray("books"), "猜你喜欢", "猜你喜欢");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public ArrayList<BaseItem> getItems() {
        // A new list is built on each call from shallow copies, so clearing either source list
        // later does not change a list already handed out.
        ArrayList<BaseItem> list = new ArrayList<BaseItem>();
        list.addAll((ArrayList<BaseItem>)mBookList.clone());
        list.addAll((ArrayList<BaseItem>)mRecommendList.clone());
        return list;
    }

    @Override
    protected int getResourceId() {
        return R.layout.refresh_list_layout;
    }

    /**
     * A pull-to-refresh only reloads the shelf from the database, and then ends the refresh.
     */
    @Override
    public void onRefresh() {
        Logger.d(tag, "onRefresh ");
        loadDBData();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected View getListView(View root) {
        return root.findViewById(R.id.listview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity triggers a shelf reload, whatever the request or result code.
        loadDBData();
    }
}
