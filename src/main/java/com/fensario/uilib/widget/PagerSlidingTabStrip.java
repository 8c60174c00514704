package com.fensario.uilib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page of a ViewPager: a tap on a tab shows its page, and the page
 * changes of the pager reach both listeners set here. A TitleTabProvider adapter gives each tab
 * its view; otherwise a tab is a text of the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface TitleTabProvider {
		View getTitleView(int position);
	}

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mPageListener;
	private ViewPager.OnPageChangeListener mTitlePageListener;
	private boolean mShouldExpand = false;
	private int mTextSize = 0;
	private Drawable mIndicator;
	private int mIndicatorLeft;
	private int mIndicatorRight;
	private int mIndicatorHeight = 0;
	private int mCurrentPosition = 0;
	private float mCurrentOffset = 0f;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tabs stretch across a strip that is wider than their content.
		setFillViewport(true);
		// Needed for onDraw to run, since a ViewGroup draws nothing of its own by default.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Replaces any listener already on the pager. Others get page events only through the two
		// listeners kept here.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Kept for onDraw: position is the page left of the scroll, and offset runs 0..1
				// towards the next page.
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
				if (mPageListener != null) {
					mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
				if (mTitlePageListener != null) {
					mTitlePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Resets the offset; onPageScrolled sets it again while a scroll continues.
				selectTab(position);
				if (mPageListener != null) {
					mPageListener.onPageSelected(position);
				}
				if (mTitlePageListener != null) {
					mTitlePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mPageListener != null) {
					mPageListener.onPageScrollStateChanged(state);
				}
				if (mTitlePageListener != null) {
					mTitlePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		// With no adapter yet, the strip stays empty until notifyDataSetChanged is called.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageListener = listener;
	}

	public void setOnPageChaneListenerForTitle(ViewPager.OnPageChangeListener listener) {
		mTitlePageListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		// mPager must already be set, so setViewPager has to come first.
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A provider that returns null for a position gets the default text tab.
			View tab = adapter instanceof TitleTabProvider ? ((TitleTabProvider) adapter).getTitleView(i) : null;
			if (tab == null) {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				tab = text;
			}
			// A tap moves the pager, and the pager's onPageSelected then selects the tab.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab);
		}
		// The rebuilt tabs are new views, so they are styled again.
		styleTabs();
		selectTab(mPager.getCurrentItem());
	}

	/** Gives every tab its share of the width and, when it is a text, the text size. */
	private void styleTabs() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			// Expanded tabs have width 0 and weight 1, so they share the width equally; e.g. four
			// tabs on 720 px get 180 px each.
			tab.setLayoutParams(mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			// 0 keeps each TextView's own text size.
			if (mTextSize > 0 && tab instanceof TextView) {
				((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
		}
	}

	private void selectTab(int position) {
		mCurrentPosition = position;
		mCurrentOffset = 0f;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			// The selected state lets tab backgrounds and text colours follow the current page.
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	/** True spreads the tabs evenly over the strip's width. */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		styleTabs();
	}

	/** Text size in pixels of the tabs that are texts. */
	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		styleTabs();
	}

	/** The drawable under the current tab, inset by left and right pixels. */
	public void setIndicatorResource(int resId, int left, int right) {
		// The insets shrink it from the tab's edges; e.g. a tab at 100..300 with insets of 20 and
		// 20 draws at 120..280.
		mIndicator = getResources().getDrawable(resId);
		mIndicatorLeft = left;
		mIndicatorRight = right;
		invalidate();
	}

	/** Height of the indicator in pixels; 0 hides it. */
	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A position past the last tab, as in an empty strip, draws nothing.
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (mIndicator == null || mIndicatorHeight <= 0 || tab == null) {
			return;
		}
		// While the pager scrolls, the indicator moves towards the next tab by the scroll offset.
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (next != null && mCurrentOffset > 0f) {
			// E.g. tab 0..100, next tab 100..250, offset 0.4: left 40, right 160.
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		// Drawn along the bottom edge, mIndicatorHeight pixels high.
		int bottom = getHeight();
		mIndicator.setBounds((int) left + mIndicatorLeft, bottom - mIndicatorHeight, (int) right - mIndicatorRight, bottom);
		mIndicator.draw(canvas);
	}
}
