package com.fensario.uilib.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content above an empty menu. Opening the menu slides the content aside by the behind
 * width: showMenu() does it, and so does a drag from the left edge that passes half that width.
 */
public class SlidingMenu extends FrameLayout {
	/** Touch mode above: 0 drags from the left edge only, 2 turns dragging off. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	/**
	 * Width of the edge zone that starts a drag; e.g. 48 dp at density 2 is 96 px.
	 */
	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	private View mContent;
	private int mMode = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private boolean mShowTouchAnimation = true;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private ObjectAnimator mAnimator;
	/**
	 * Sideways movement within this slop does not start a drag.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mTracking;
	private boolean mDragging;
	private boolean mOpening;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 0 puts the menu on the left, so the content moves right; any other mode moves it left. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Whether the content follows the finger while it is dragged. */
	public void showTouchAnimation(boolean show) {
		mShowTouchAnimation = show;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	/** Slides the content away; onOpen is called as it starts and onOpened once it is done. */
	public void showMenu() {
		// Ignored once opening has started, so onOpen fires only once.
		if (mOpening) {
			return;
		}
		mOpening = true;
		// Cancel also runs onAnimationEnd, which clears mAnimator. That slide had open false, so
		// onOpened is not called for it.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		slideTo(mMode == 0 ? mBehindWidth : -mBehindWidth, true);
	}

	private void slideTo(float x, final boolean open) {
		// Animates from the current translation, so the slide continues from where the drag left
		// the content.
		mAnimator = ObjectAnimator.ofFloat(mContent, "translationX", x);
		mAnimator.setDuration(DURATION);
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared at the end, and on cancel too, so a new down can start tracking again.
				mAnimator = null;
				if (open && mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		});
		mAnimator.start();
	}

	/** The distance dragged towards the open side. */
	private float dragDistance(MotionEvent ev) {
		return mMode == 0 ? ev.getX() - mDownX : mDownX - ev.getX();
	}

	/** Notes a down at the edge and turns it into a drag once it moves far enough sideways. */
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Edge zone in pixels: the left edge when mMode is 0, otherwise the right edge.
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			mDownX = ev.getX();
			mDownY = ev.getY();
			// No drag starts while an animation runs, when dragging is off, or without content.
			mTracking = mTouchModeAbove != TOUCHMODE_NONE && mContent != null && mAnimator == null
					&& (mMode == 0 ? mDownX <= margin : mDownX >= getWidth() - margin);
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking) {
			float dx = dragDistance(ev);
			// The move must exceed the slop towards the open side and be more sideways than
			// vertical; e.g. with slop 16, dx 20 and dy 10 drags, but dx 20 and dy 25 does not.
			mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture from the child, which receives
		// ACTION_CANCEL.
		track(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no child took the down, events come here without interception, so they are tracked
		// here as well.
		if (!mDragging) {
			track(ev);
			if (!mDragging) {
				// Returning true for a down in the edge zone keeps the following moves coming to
				// this view.
				return mTracking;
			}
		}
		// Clamped to 0..behind width; e.g. with width 300, a 420 px drag gives 300, and dragging
		// back past the start gives 0.
		float dx = Math.max(0, Math.min(dragDistance(ev), mBehindWidth));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// With touch animation off, the content stays put while dragging, yet releasing past
			// half still opens it.
			if (mShowTouchAnimation) {
				mContent.setTranslationX(mMode == 0 ? dx : -dx);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture needs a fresh down at the edge.
			mDragging = false;
			mTracking = false;
			// Integer half: a width of 301 opens only past 150 px.
			if (dx > mBehindWidth / 2) {
				showMenu();
			} else {
				// Slides back closed without calling either listener.
				slideTo(0, false);
			}
			break;
		}
		return true;
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}
}
