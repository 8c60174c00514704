/*
 * ImageView that plays a GifNode through handler messages. start shows the node's current frame
 * and posts a tick, and each tick fetches the next bitmap, shows it and posts the next tick after
 * that frame's delay. The static CanRun flag, checked on every tick, makes each view clean itself
 * at its next tick.
 */
package com.lanvatro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GifView extends ImageView {
	/**
	 * Static, so one flag governs every GifView.
	 */
	public static boolean CanRun = true;
	private Bitmap bm;
	private GifNode gifnode;
	private int index = 0;
	private int size = 0;
	private boolean mShouldRun = true;
	private static final String TAG = "GifView";
	private long viewtag = SystemClock.uptimeMillis();
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (!CanRun) {
				clean();
			} else {
				bm = null;
				getNext();
			}
		}

	};

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context) {
		this(context, null, 0);
	}

	public void start(GifNode gNode) {
		this.gifnode = gNode;
		size = gifnode.getCount();
		// Starts from the node's current frame so that getBitmap's cur check matches.
		index = gifnode.getCurrent();
		bm = null;
		mShouldRun = true;
		// Drops pending ticks so that calling start again does not run two tick loops.
		if (mHandler != null)
			mHandler.removeMessages(0);
		bm = gifnode.getBitmap(false, index);
		index++;
		if (index >= size)
			index = 0;

		this.setImageBitmap(bm);
		// The first tick runs at once and moves to the next frame.
		mHandler.sendEmptyMessage(0);

	}

	private void getNext() {
		Log.d("zxc", "getNext ");
		// A node without frames has nothing to show, so no tick follows.
		if (mShouldRun && (gifnode != null) && size > 0) {
			bm = gifnode.getBitmap(true, index);
			index++;
			if (index >= size)
				index = 0;

			int delay = gifnode.getDelay();

			this.setImageBitmap(bm);
			// The node's delay is passed to the handler as milliseconds.
			mHandler.sendEmptyMessageDelayed(0, delay);
		}
	}

	/**
	 * After clean, ticks and reattaching do nothing until start is called again.
	 */
	public void clean() {
		mHandler.removeMessages(0);
		mShouldRun = false;
		gifnode = null;
		bm = null;
		size = 0;
		index = 0;
	}

	/**
	 * A view back on a window plays on from the frame it stopped at.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The hasMessages check keeps a second tick loop from starting.
		if (gifnode != null && !mHandler.hasMessages(0))
			mHandler.sendEmptyMessage(0);
	}

	/**
	 * Off the window the ticks stop, so the handler no longer keeps the view and its bitmap.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		clean();
		super.finalize();
	}

}
