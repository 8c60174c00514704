/*
 * Activity base class that wraps every content view in a SlidingMenu, so the user can drag the
 * screen away from its edge to close the activity. Both setContentView variants build the menu
 * with a behind width equal to the screen width. A full open therefore slides the content
 * completely off screen, and the opened callback then calls the real finish. finish is routed
 * through the menu, so it needs setContentView to have created mSlidingMenu first.
 */
package com.fensario.uilib;

import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.slidemenu.SlidingMenu;

public class FlipActivity extends BaseActivity {
	public static final String PARAM_DATA = "PARAM_DATA";
	public static final String CLASS_STR = "CLASS_STR";
	private boolean mEnableFlip = false;
	private static final String tag = "FlipActivity";
	private SlidingMenu mSlidingMenu;
	public static final String TITLE = "title";

	@Override
	public void setContentView(int layoutResID) {
		View content = 	LayoutInflater.from(this).inflate(layoutResID, null);
		Logger.d(tag,getClass() + " \n " + layoutResID +content);
		mSlidingMenu = new SlidingMenu(this);
		 mSlidingMenu.setMode(0);
		 mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		 mSlidingMenu.setBehindWidth(this.getResources().getDisplayMetrics().widthPixels);
		 mSlidingMenu.setContent(content);
		 mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener(){
		
			@Override
			public void onOpen() {
				Logger.d(tag, "onOpen ");
				
			}
			 
		 });
		 mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){

			@Override
			public void onOpened() {
				Logger.d(tag, "onOpened");
				// Calls the superclass finish directly, because this class's own finish would just
				// open the menu again.
				FlipActivity.super.finish();
				
			}
			 
		 });
		 super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(View view) {
		Logger.d(tag,getClass() + " \n " + view);
		
		  mSlidingMenu = new SlidingMenu(this);
		 mSlidingMenu.setMode(0);
		 mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		 mSlidingMenu.setBehindWidth(this.getResources().getDisplayMetrics().widthPixels);
		 mSlidingMenu.setContent(view);
		 mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener(){

			@Override
			public void onOpen() {
				Logger.d(tag, "onOpen ");
				
			}
			 
		 });
		 mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){

			@Override
			public void onOpened() {
				Logger.d(tag, "onOpened");
				FlipActivity.super.finish();
				
			}
			 
		 });
		 super.setContentView(mSlidingMenu);
		 // Only this variant locks the screen to portrait; the layout-id variant leaves the
		 // orientation unchanged.
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Opening the menu slides the content away; the activity finishes once it is fully opened
	@Override
	public void finish() {
		  mSlidingMenu.showMenu();
	}
/**
 * Like setTouchAnimation below, this needs setContentView to have run first, because mSlidingMenu
 * is created there.
 */
public	void setSlidEnable(boolean enable)
{
	mEnableFlip = enable;
	// Enabled drags from the left edge (touch mode 0); disabled turns dragging off (touch mode 2).
	mSlidingMenu.setTouchModeAbove(enable ? SlidingMenu.TOUCHMODE_MARGIN : SlidingMenu.TOUCHMODE_NONE);
}
public void setTouchAnimation(boolean show)
{
	mSlidingMenu.showTouchAnimation(show);
}
}
