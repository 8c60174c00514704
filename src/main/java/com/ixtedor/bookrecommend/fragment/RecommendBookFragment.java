/*
 * Shows a feed of recommended news items. It is filled from rows stored through NewsDao and from
 * GetNewsTask requests keyed by the last news id kept in UserConfig. onCreateView shows the
 * loading page, queues a network load and then fills the list from the database. Pull to refresh,
 * retry and a tap on the divider insert new items on top, and load more appends them. Each
 * response that parses as JSON is saved to PageDiscache under tag, and every parsed item is
 * written back through NewsDao. The id of the last parsed item becomes the cursor for the next
 * request, and mItemList is the list getItems hands to the base class.
 */
package com.ixtedor.bookrecommend.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.dao.NewsDao;
import com.ixtedor.bookrecommend.item.LastReadItem;
import com.ixtedor.bookrecommend.item.RecommendMultipleBookItem;
import com.ixtedor.bookrecommend.item.RecommendSingleBookItem;
import com.ixtedor.bookrecommend.model.News;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetNewsTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendBookFragment extends ListItemFragment implements SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Serves both as the log tag and as the PageDiscache key under which each raw response is
     * saved.
     */
    private static final String tag = "RecommendBookFragment";
    
    private OtherPageManager mOtherPageManager;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds single and multiple book rows plus at most one LastReadItem divider, which paraseData
     * removes before placing a new one.
     */
    private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
    
    /**
     * Banner that briefly reports how many rows a top insert brought.
     */
    private TextView mBar;
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment stays alive, so analytics page timing follows visibility: hiding ends
        // the page and showing starts it again.
        if (hidden) {
            TCAgent.onPageEnd(ReadApplication.getInstance(), getClass().getSimpleName());
        } else {
            TCAgent.onPageStart(ReadApplication.getInstance(), getClass().getSimpleName());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBar = (TextView) view.findViewById(R.id.bar);

        mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {
            
            @Override
            public void onNetErrorRetry(View v) {
                // 重试
                mOtherPageManager.showLoading();
                // Retry uses the same top-insert reload as pull to refresh.
                loadData(false);
            }
        };
        
        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mOtherPageManager.showLoading();
        mListView.setOnloadMoreListenser(this);
        setVisiableLoadMoreView(true); 
        // Three item classes go into mItemList: LastReadItem, RecommendSingleBookItem and
        // RecommendMultipleBookItem.
        setTypeSize(3);
        loadData(false);
        // loadDB runs while the request is in flight, so stored rows can be shown before the
        // response arrives.
        loadDB();
        return view;
    }
    
    /**
     * More than one thumbnail gives a multiple-picture row, a non-null array of one or zero gives
     * a single row, and a null thumbpic drops the entry. For example, lengths 3, 1 and null yield
     * a multiple row, a single row and nothing. The loading page is hidden only if at least one
     * row was built, so an empty database leaves it showing until the network answers.
     */
    private void loadDB() {
        List<News> list = NewsDao.getNewsList();
        // The list may be null; the loop condition checks that on every pass.
        for (int i = 0; list != null && i < list.size(); i++) {
            News news = list.get(i);
            if (news.thumbpic != null && news.thumbpic.length > 1) {
                mItemList.add(new RecommendMultipleBookItem(news));
            } else if (news.thumbpic != null) {
                mItemList.add(new RecommendSingleBookItem(news));
            }
        }
        
        if (mItemList.size() > 0) {
            mOtherPageManager.hideLoading();
        }
        notifyDataSetChanged();
    }
    
    /**
     * With addtail true, new items are appended for load more. Otherwise they go to the top above
     * a LastReadItem divider for pull to refresh. The listener runs this on the UI thread, so the
     * list changes in one step with its notify.
     */
    private void paraseData(JSONObject json, final boolean addtail) {
        if (json == null) {
            return;
        }
        final JSONArray jsonlist = json.optJSONArray("news");
        Gson gson = new Gson();
        // The cursor starts at the stored last id and stays there if no item is parsed, which is
        // what ends paging below.
        int lastid = UserConfig.getNewsLastid();
        final ArrayList<BaseItem> itemlist = new ArrayList<BaseItem>();
        // Drops the old divider first, so a refresh leaves only one LastReadItem in the list.
        for (int i = 0; i < mItemList.size(); i++) {
            BaseItem item  = mItemList.get(i);
            if (item instanceof LastReadItem) {
                mItemList.remove(i);
                break;
            }
        }
        
        for (int i = 0; jsonlist != null && i < jsonlist.length(); i++) {
            News news = gson.fromJson(jsonlist.optString(i), News.class);
            if (news.thumbpic != null && news.thumbpic.length > 1) {
                itemlist.add(new RecommendMultipleBookItem(news));
            } else if (news.thumbpic != null) {
                itemlist.add(new RecommendSingleBookItem(news));
            }
            // The cursor takes the id of the last item in response order, even when that item had
            // a null thumbpic and got no row.
            lastid = news.id;
            // Every parsed item is stored, so the next loadDB shows it too.
            NewsDao.addToNews(news);
        }
        
        if (addtail) {
            mItemList.addAll(itemlist);
        } else {
            // The divider goes in only when older rows exist. The new rows are then inserted at
            // index 0, above it. On an empty list the new rows stand alone.
            if (mItemList.size() > 0) {
                mItemList.add(0, new LastReadItem("上次阅读到这里，点击刷新", "RecommendBookFragment") {
                    @Override
                    public void callParent(Object obj, int position) {
                        loadData(false);
                        mOtherPageManager.showLoading();
                    }
                });
            }
            mItemList.addAll(0, itemlist);
        }
        
        // Example: a stored id of 120 and an empty news array leave lastid at 120, so paging
        // stops. Ids 130 then 125 set the cursor to 125 and leave mHasNextPage as it was.
        if (lastid == UserConfig.getNewsLastid()) {
            mHasNextPage = false;
        }
        UserConfig.setNewsLastid(lastid);
        
        
        // Counts rows built, not items received, and is captured as final for the banner text.
        final int size = itemlist.size();
        // 通知Ui更新
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                mOtherPageManager.hideLoading();
                mRefreshLayout.setRefreshing(false);
                mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADEND);
                notifyDataSetChanged();
                // Only a top insert scrolls to the first row and shows the count banner.
                if (!addtail) {
                    mListView.setSelection(0);
                    mBar.setVisibility(View.VISIBLE);
                    mBar.setText("本次刷新" + size + "条数据");
                    // Created inside the UI-thread runnable, this Handler posts to the main looper
                    // and hides the banner after 3000 ms.
                    new Handler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            mBar.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                }
            
        });
    }
    
    /**
     * Cleared once a response does not move the cursor.
     */
    private boolean mHasNextPage = true;
    /**
     * pullup true means load more, and false means a top insert; the value reaches paraseData as
     * addtail. The request carries the current cursor, so a refresh and a load more both ask for
     * items after the same stored id.
     */
    private void loadData(final boolean pullup) {
        Logger.d(tag, "loadData " + UserConfig.getNewsLastid());
        GetNewsTask task = new GetNewsTask(new ProjJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ProjProtocolTask t, String str, long contentLength) {
                try {
                    final JSONObject json = new JSONObject(str);
                    // The raw response is cached before parsing. A body that is not a JSON object
                    // throws above and goes to the catch below instead.
                    PageDiscache.getInstance().save(tag, json.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paraseData(json, pullup);
                        }
                    });
                }catch(Exception e) {
                    e.printStackTrace();
                    Logger.d(tag, e + "");
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                            mOtherPageManager.hideLoading();
                            // Only a load more has a footer to mark as failed; a refresh just
                            // stops its spinner.
                            if (pullup) {
                                mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
                            }
                            // The network error page replaces the list only when there is nothing
                            // to show.
                            if (mItemList == null || mItemList.size() == 0) {
                                mOtherPageManager.showNetError();
                            }
                        }
                    });
                }
            }
            @Override
            public void onConnectionError(ProjProtocolTask t, Exception e) {
                e.printStackTrace();
                Logger.d(tag, e + "");
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        mOtherPageManager.hideLoading();
                        if (pullup) {
                            mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
                        }
                        if (mItemList == null || mItemList.size() == 0) {
                            mOtherPageManager.showNetError();
                        }
                    }
                });
            }
        }, UserConfig.getNewsLastid());
        ProjTaskHandler.getInstance().addTask(task);
    }

    @Override
    public ArrayList<BaseItem> getItems() {
        return mItemList;
    }

    @Override
    protected int getResourceId() {
        return R.layout.recommendbook_list_layout;
    }

    @Override
    public void onRefresh() {
        Logger.d(tag, "onRefresh ");
        // Pull to refresh takes the same top-insert path as retry and the divider tap.
        loadData(false);
    }
    
    @Override
    public void onLoadMore(View view) {
        Logger.d(tag, "onLoadMore " + mHasNextPage);
        loadData(true);
        super.onLoadMore(view);
    }
    
    @Override
    public void onLoadMoreEnd(View view, LoadMoreListView.LoadStatus status) {
        super.onLoadMoreEnd(view, status);
    }

    @Override
    protected View getListView(View root) {
        return root.findViewById(R.id.listview);
    }
}
