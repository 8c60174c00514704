/*
 * A list that asks a LoadMoreListener to load more items when scrolling stops with the last item
 * visible, and shows an optional footer view while it loads. It installs its own scroll listener
 * once and forwards every scroll callback to the listener given through setOnScrollListener. A
 * load sets the state to LOADING, which blocks further loads until finishLoadMore stores an end
 * status. Touch events can also be reported to a listener before the list handles them.
 */
package com.fensario.uilib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class LoadMoreListView extends XListView {

    private OnScrollListener mScrollListener = null;
    private LoadMoreListener moreListener;
    private View        mLoadMoreView;
    private ViewGroup   mLoadMoreViewParent;
    private LoadStatus state = LoadStatus.IDEL;
    private OnDispatchTouchEvent mDispatchTouchEventListener;
    private static final String TAG = "moreload";
 
    public LoadMoreListView(Context context){
        super(context);
        onInit();
    }
    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    private void onInit(){
        // Installed through super because this class's setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that has stopped loads; the state check stops a second load while
                // one is running; getAdapter must be non-null.
                if (scrollState == SCROLL_STATE_IDLE
                        && getLastVisiblePosition() == getAdapter().getCount()-1 && state != LoadStatus.LOADING 
                        && moreListener != null) {
                    Log.d(TAG, "BeginLoadMore  ");
                    beginLoad();
                }

                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

            }
        });

    }

    /**
     * The state becomes LOADING before the listener runs, so a scroll stop during the load cannot
     * start a second one. The listener receives the load-more view, which is null if none was set.
     */
    private void beginLoad(){
        state = LoadStatus.LOADING;
        if(mLoadMoreView != null && mLoadMoreView.getVisibility() != View.VISIBLE){
            mLoadMoreView.setVisibility(View.VISIBLE);
        }
        if(moreListener != null){
            moreListener.onLoadMore(mLoadMoreView);
        }
    }

    /**
     * Keeps the caller's listener for forwarding instead of replacing the internal one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.mScrollListener = l;
    }

    /**
     * Calling again replaces the earlier footer; a null view throws IllegalAccessError.
     */
    public void setLoadMoreView(View view){
        if(view == null){
            throw new IllegalAccessError("can't add an null loadView");
        }
        if(mLoadMoreViewParent != null){
            removeFooterView(mLoadMoreViewParent);
        }
        this.mLoadMoreView = view;
        mLoadMoreViewParent = new FrameLayout(getContext());
        mLoadMoreViewParent.addView(mLoadMoreView);
        addFooterView(mLoadMoreViewParent);

    }

    /**
     * Only detaches the footer; the view reference stays, so getLoadMoreView still returns it.
     */
    public void removeLoadMoreView(){
        if(mLoadMoreViewParent != null){
            removeFooterView(mLoadMoreViewParent);
        }
    }

    /**
     * this will return the loadMoreView
     */
    public View getLoadMoreView() {
        return mLoadMoreView;
    }

    /**
     * Any status other than LOADING lets the next qualifying scroll stop start a load again; the
     * listener gets the status so it can update the view.
     */
    public void finishLoadMore(LoadStatus endSatatus) {
        state = endSatatus;
        if(moreListener!= null){
            moreListener.onLoadMoreEnd(mLoadMoreView,state);
        }
        endSatatus = LoadStatus.IDEL;
    }

    public OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    public void setOnloadMoreListenser(LoadMoreListener l) {
        this.moreListener = l;
    }
    
    /**
     * The listener sees each event first but cannot consume it; normal dispatch always follows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mDispatchTouchEventListener!= null){
            mDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public void setDispatchTouchListener(OnDispatchTouchEvent listener){
        mDispatchTouchEventListener = listener;
        
    }
    
    public static interface LoadMoreListener {

        public void onLoadMore(View loadMoreView);

        public void onLoadMoreEnd(View loadMoreView,LoadStatus status);
    }
    /**
     * Only LOADING blocks new loads; the other values are passed on to onLoadMoreEnd.
     */
    public static enum LoadStatus{IDEL,LOADING,LOADEND,NONERESULT,LOADERROR}
    
    public interface OnDispatchTouchEvent{
        public void onDispatchTouchEvent(MotionEvent ev);
    }

}
