/*
 * Swaps a page between its main content view and an overlay (other_layout) that shows a loading
 * spinner, a network-error panel or an empty-page panel. A constructor looks the views up once,
 * from either a root View or a BaseActivity, and the lookup runs again lazily while the overlay
 * reference is still null. Each show method first calls the hide methods of the other panels,
 * which reset the main view to visible and the overlay to gone, and only then flips them back, so
 * the order of steps inside each show method matters. The last shown panel is kept in mState so
 * restore() can redraw it, and the empty retry hooks are meant to be overridden.
 */
package com.ixtedor.bookrecommend.other;

import android.view.View;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.widget.RotatedImage;
import com.ixtedor.bookrecommend.R;

public class OtherPageManager{
	private View mNetErrorLayout;//网络错误
	private View mEmptyLayout;//空页面
	private View mLoadingLayout;
	private RotatedImage mLoading;
	private View mRoot;
	private TextView mLoadingtext;
	private String mEmptytips;
	private String mRetry_title;
	private static final String tag = "OtherPageManager";
	/**
	 * Only the show methods set this, and the hide methods leave it unchanged, so it records the
	 * last panel shown, or NONE if none was ever shown.
	 */
	private State mState = State.NONE;
	
	public static enum State{NET_ERROR,LOADING,EMPTYPAGE,NONE};//NONE表示引入了这个库，但未调用
	private int mainlayout_id;
	private View mMainLayout;
	private View mOtherLayout;
	private BaseActivity mActivity;
	
	public OtherPageManager(View root,int mrid) {
		Logger.d(tag, "constuct OtherPageManager ");
		mRoot = root;
		mainlayout_id=mrid;
		initViewwithView();
	}
	public OtherPageManager(BaseActivity ac,int mrid) {
		this.mActivity=ac;
		Logger.d(tag, "constuct OtherPageManager ");
		mainlayout_id =mrid;
		initViewwithContext();
	}
	/**
	 * Passing false clears the overlay background with resource id 0; passing true applies
	 * common_bg.
	 */
	public void needBg(boolean need){
		if(mOtherLayout==null){
			init();
		}
		if(!need)
			mOtherLayout.setBackgroundResource(0);
		else
			mOtherLayout.setBackgroundResource(R.drawable.common_bg);
	}
	
	private void initViewwithView(){
		Logger.d(tag, "initView ");
		mMainLayout=mRoot.findViewById(mainlayout_id);
		mOtherLayout=mRoot.findViewById(R.id.other_layout);
		mLoadingLayout=mRoot.findViewById(R.id.loading_layout);
		mLoading= (RotatedImage) mRoot.findViewById(R.id.loading);
		mNetErrorLayout = mRoot.findViewById(R.id.net_error_layout);
		mEmptyLayout = mRoot.findViewById(R.id.empty_layout);
		mLoadingtext = (TextView) mRoot.findViewById(R.id.loadingtext);
	}
	
	private void initViewwithContext(){
		Logger.d(tag, "initView ");
		mMainLayout=mActivity.findViewById(mainlayout_id);
		mOtherLayout=mActivity.findViewById(R.id.other_layout);
		mLoadingLayout=mActivity.findViewById(R.id.loading_layout);
		mLoading= (RotatedImage) mActivity.findViewById(R.id.loading);
		mNetErrorLayout = mActivity.findViewById(R.id.net_error_layout);
		mEmptyLayout = mActivity.findViewById(R.id.empty_layout);
		mLoadingtext = (TextView) mActivity.findViewById(R.id.loadingtext);
	}
	
	/**
	 * Repeats the lookup from whichever source the constructor stored; the activity is used if it
	 * is set, and nothing happens if neither source is set.
	 */
	private void init(){
		if(mActivity!=null){
			initViewwithContext();
		}else if(mRoot!=null){
			initViewwithView();
		}
	}
	
	public void showNetError(){
		Logger.d(tag, "showNetError ");
		
		if(mOtherLayout==null){
			init();
		}
		hideLoading();
		hideEmptyPage();
		
		mMainLayout.setVisibility(View.GONE);
		mOtherLayout.setVisibility(View.VISIBLE);
		mNetErrorLayout.setVisibility(View.VISIBLE);
		// The retry listener is attached again on every call, replacing the previous one, and it
		// forwards clicks to onNetErrorRetry.
		View failedretry = mNetErrorLayout.findViewById(R.id.failedretry);
		failedretry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNetErrorRetry(v);
			}
		});
		mState = State.NET_ERROR;
	}
	
	/**
	 * 供子类重写
	 * @param v
	 */
	public void onNetErrorRetry(View v){
	}
	
	public void hideNetError(){
		Logger.d(tag, "hideNetError ");
		if(mOtherLayout==null){
			init();
		}
		mMainLayout.setVisibility(View.VISIBLE);
		mOtherLayout.setVisibility(View.GONE);
		mNetErrorLayout.setVisibility(View.GONE);
	}
	
	public void showLoading(String loadingtext){
		mLoadingtext.setText(loadingtext);
		showLoading();
	}

	public void showLoading(){
		Logger.d(tag, "showLoading ");
		if(mOtherLayout==null){
			init();
		}
		hideEmptyPage();
		hideNetError();
		mMainLayout.setVisibility(View.GONE);
		mOtherLayout.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		// Starts the RotatedImage animation, which hideLoading() stops.
		mLoading.start();
		mState = State.LOADING;
	}
	
	public void hideLoading(){
		Logger.d(tag, "hideLoading ");
		if(mOtherLayout==null){
			init();
		}
		mMainLayout.setVisibility(View.VISIBLE);
		mOtherLayout.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
		mLoading.stop();
	}
	
	public void showEmptyPage(String tip,String retry_title){
		// These are saved so restore() can show the same texts again.
		mEmptytips = tip;
		mRetry_title = retry_title;
		Logger.d(tag, "showEmptyPage");
		hideLoading();
		hideNetError();
		mMainLayout.setVisibility(View.GONE);
		mOtherLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		TextView view = (TextView) mEmptyLayout.findViewById(R.id.empty_content);
		view.setText(tip);
		TextView action = (TextView) mEmptyLayout.findViewById(R.id.empty_action);
		action.setText(retry_title);
		action.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onEmptyActionRetry(v);
			}
		});
		mState = State.EMPTYPAGE;
	}
	
	/**
	 * 供子类重写
	 * @param v
	 */
	public void onEmptyActionRetry(View v){
		
	}
	
	public void hideEmptyPage(){
		Logger.d(tag, "hideEmptyPage");
		mOtherLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
	}
	
	public void restore(){
		// Replays the recorded state: NONE hides the loading panel, EMPTYPAGE reuses the saved tip
		// and button text, and NET_ERROR redraws the error panel. LOADING matches no branch, so
		// nothing changes.
		if(mState == State.NONE){
			//默认为消失加载页状态
			hideLoading();
		}else if(mState == State.EMPTYPAGE){
			showEmptyPage(mEmptytips, mRetry_title);
		}else if(mState == State.NET_ERROR){
			showNetError();
		}
	}
	
	public State getState(){
		return this.mState;
	}
}
