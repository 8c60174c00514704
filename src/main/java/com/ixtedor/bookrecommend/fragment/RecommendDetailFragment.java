/*
 * Shows the detail list for one recommended item, given by the id, guid, newstitle and newsauthor
 * arguments. The list is a title row followed by pages of detail rows fetched with
 * GetNewsDetailTask, MAX_SIZE rows at a time, using a 1-based page index in mCurrentIndex. A
 * reload (first load, refresh or retry) clears the list and starts at page 1, while load more
 * appends the page at mCurrentIndex. A cached first page for the same guid is shown before the
 * first request returns, and each reload response that carries news overwrites that cache. Network
 * callbacks pass results to the UI thread, where mItemList is changed and the adapter notified.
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
import com.ixtedor.bookrecommend.item.RecommendBookDetailItem;
import com.ixtedor.bookrecommend.item.RecommendBookTitleItem;
import com.ixtedor.bookrecommend.model.NewsDetailItem;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.ixtedor.bookrecommend.task.GetNewsDetailTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendDetailFragment extends ListItemFragment implements SwipeRefreshLayout.OnRefreshListener{

    private OtherPageManager mOtherPageManager;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * tag is this fragment's own and is changed to include mGuid in onCreateView, so each
     * category's list keeps its own cache key and log tag.
     */
    private String tag = "RecommendDetailFragment";
    /**
     * Backing list for getItems: one RecommendBookTitleItem at the head after a reload, then the
     * detail rows.
     */
    private ArrayList<BaseItem> mItemList = new ArrayList<BaseItem>();
    
    /**
     * The 1-based page to request next. It is incremented after each accepted page and reset to 1
     * by every reload.
     */
    private int mCurrentIndex = 1;
    /**
     * Cleared when a response has no news array; onLoadMore checks it.
     */
    private boolean mHasNextPage = true;
    private String mGuid = "";
    private String mId = "";
    private String mNewsTitle = "";
    private String mNewsAuthor = "";
    
    /**
     * Page size sent with every request.
     */
    private static final int MAX_SIZE = 10;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page timing here spans the fragment's whole life, from onCreate to onDestroy.
        TCAgent.onPageStart(ReadApplication.getInstance(), getClass().getSimpleName());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(ReadApplication.getInstance(), getClass().getSimpleName());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The arguments bundle must carry these keys before the view is created; without a bundle
        // this line throws.
        mId = getArguments().getString("id");
        mGuid = getArguments().getString("guid");
        mNewsTitle = getArguments().getString("newstitle");
        mNewsAuthor = getArguments().getString("newsauthor");
        // Reports the id and title joined by a comma.
        Statics.onEvent(5003, mId + "," + mNewsTitle);
        // This line still logs under the plain tag, since the guid is only appended below.
        Logger.d(tag, "category " + mGuid);
        // cache key per category
        tag = "RecommendDetailFragment" + mGuid;
        mOtherPageManager = new OtherPageManager(view, R.id.main_layout) {
            
            @Override
            public void onNetErrorRetry(View v) {
                mOtherPageManager.showLoading();
                // Retry from the error or empty page is a full reload from page 1.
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
        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        mOtherPageManager.showLoading();
        mListView.setOnloadMoreListenser(this);
        setVisiableLoadMoreView(true); 
        setTypeSize(4);
        // The cache is read before the request is queued, so a stored first page fills the list at
        // once. The reload response later clears and replaces it.
        loadCache();
        loadDate(mCurrentIndex, MAX_SIZE, true);
        return view;
    }
    
    /**
     * Reads the JSON array saved under tag. A missing or empty entry leaves the list alone, and a
     * corrupt one is caught and only printed. Parsing it as a non-load-more page adds the title
     * row.
     */
    private void loadCache() {
        try {
            String jsonstr = PageDiscache.getInstance().get(tag);
            if (!TextUtils.isEmpty(jsonstr)) {
                JSONArray jsonlist = new JSONArray(jsonstr);
                mItemList.clear();
                paraseData(jsonlist, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * With loadmore false the title row is added before the details, so the caller must clear
     * mItemList first or the title repeats; loadCache and loadDate both clear before calling this
     * way. Each array element becomes one RecommendBookDetailItem, so a reloaded page of 10 adds
     * 11 rows with the title.
     */
    private void paraseData(JSONArray newslist, final boolean loadmore) {
        Logger.d(tag, "paraseData " + newslist);
        // 通知Ui更新
        
        if (newslist == null) {
            return;
        }
        
        Gson gson = new Gson();
        
        if (!loadmore) {
            mItemList.add(new RecommendBookTitleItem(mNewsTitle, mNewsAuthor));
        }
        
        for (int i = 0; newslist != null && i < newslist.length(); i++) {
            NewsDetailItem newsdetail = gson.fromJson(newslist.optString(i), NewsDetailItem.class);
            mItemList.add(new RecommendBookDetailItem(newsdetail));
        }
        
        // Ends every indicator a load may have started: the loading page, the refresh spinner and
        // the load-more footer.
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
     * index and size go into the request along with mGuid. reload decides whether the page
     * replaces the list and is cached, or is appended. index is captured so that a late load more
     * can be told apart from the current page.
     */
    private void loadDate(final int index, final int size, final boolean reload) {
        GetNewsDetailTask task = new GetNewsDetailTask(new ProjJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ProjProtocolTask t, String str, long contentLength) {
                try {
                    JSONObject jsonobj = new JSONObject(str);
                    final JSONArray newslist = jsonobj.optJSONArray("news");
                    // A response without a news array ends paging. The footer shows no result, and
                    // the empty page appears only if nothing is listed.
                    if (newslist == null) {
                        mHasNextPage = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mOtherPageManager.hideLoading();
                                if (mItemList.size() == 0) {
                                    mOtherPageManager.showEmptyPage("没有数据", "请稍后重试");
                                }
                                mListView.finishLoadMore(LoadMoreListView.LoadStatus.NONERESULT);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // The page that replaces the list (first load, refresh, retry) is saved,
                        // so the cache always holds the latest first page.
                        if (reload) {
                            PageDiscache.getInstance().save(tag, newslist.toString());
                        }
                        // The list changes only on the UI thread, in one step with its notify.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A load more that a refresh overtook is no longer the next page.
                                if (!reload && index != mCurrentIndex) {
                                    return;
                                }
                                if (reload) {
                                    mItemList.clear();
                                }
                                // Example: a refresh requests page 1. On arrival the list is
                                // cleared, mCurrentIndex becomes 2, and the title plus page rows
                                // are shown. A load more then asks for page 2 and, once accepted,
                                // moves the index to 3.
                                mCurrentIndex ++;
                                paraseData(newslist, !reload);
                            }
                        });
                    }
                }catch(Exception e) {
                    // A body that is not JSON lands here. Only a load more marks its footer
                    // failed, and the error page shows only when the list is empty.
                    e.printStackTrace();
                    Logger.d(tag, e + "");
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                            if (!reload) {
                                mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
                            }
                            if (mItemList == null || mItemList.size() == 0) {
                                mOtherPageManager.showNetError();
                            }
                        }
                    });
                }
            }
            @Override
            public void onConnectionError(ProjProtocolTask t, Exception e) {
                // Handled the same way as the parse failure above.
                e.printStackTrace();
                Logger.d(tag, e + "");
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                        if (!reload) {
                            mListView.finishLoadMore(LoadMoreListView.LoadStatus.LOADERROR);
                        }
                        if (mItemList == null || mItemList.size() == 0) {
                            mOtherPageManager.showNetError();
                        }
                    }
                });
            }
        }, mGuid, size, index);
        ProjTaskHandler.getInstance().addTask(task);
    }

    @Override
    public ArrayList<BaseItem> getItems() {
        return mItemList;
    }

    @Override
    protected int getResourceId() {
        return R.layout.recommend_detail_list_layout;
    }

    @Override
    public void onRefresh() {
        Logger.d(tag, "onRefresh ");
        // Resets paging, so the refresh asks for page 1 and load more is enabled again.
        mCurrentIndex = 1;
        mHasNextPage = true;
        loadDate(mCurrentIndex, MAX_SIZE, true);
    }
    @Override
    public void onLoadMore(View view) {
        // After the server reports no "news", load more does nothing until a refresh or retry
        // runs. Those paths reset mCurrentIndex and mHasNextPage.
        if (mHasNextPage) {
            loadDate(mCurrentIndex, MAX_SIZE, false);
            super.onLoadMore(view);
        }
    }
    @Override
    protected View getListView(View root) {
        return root.findViewById(R.id.listview);
    }
}
