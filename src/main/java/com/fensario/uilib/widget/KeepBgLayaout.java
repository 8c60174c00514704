/*
 * A LinearLayout that paints a white background and draws a given bitmap itself. The bitmap is
 * scaled once to cover a reference box and then rescaled on each draw as the height changes. The
 * reference size comes from setInitHeight, and the height falls back to the first laid-out height.
 * onDraw scales by the current height over the reference height, and setLayoutParams and onLayout
 * keep the current height up to date.
 */
package com.fensario.uilib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fensario.net.utils.Logger;

public class KeepBgLayaout extends LinearLayout {

	private Bitmap mDrawable;
	private int mOldHeight = 0;
	private int mOldWidth = 0;
	
	
	public KeepBgLayaout(Context context) {
		super(context);
	}

	public KeepBgLayaout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeepBgLayaout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast fails, and the reference size should be
	 * set first. The scale picks whichever side makes the bitmap cover the reference box: for a
	 * box 500 wide and 1000 high and a 400x400 bitmap, 2 > 1, so the scale is 1000/400 = 2.5,
	 * giving 1000x1000.
	 */
	@Override
	public void setBackground(Drawable background) {
		super.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mDrawable = ((BitmapDrawable) background).getBitmap();
		
		if(mDrawable != null){
			Matrix matrix = new Matrix();
		    float rate = (float)mOldHeight/mOldWidth;
			
			float drawablerate = (float)mDrawable.getHeight()/mDrawable.getWidth();
			
			float matrixrate = 1f;
			if(rate > drawablerate){
				matrixrate = (float)mOldHeight/mDrawable.getHeight();
			}else{
				matrixrate = (float)mOldWidth/mDrawable.getWidth();
			}
			
			matrix.postScale(matrixrate, matrixrate);	

			mDrawable = Bitmap.createBitmap(mDrawable, 0, 0,
					mDrawable.getWidth(), mDrawable.getHeight(), matrix, false);
		}
		
		
	}
	
	public void setInitHeight(int height){
		mOldHeight = height;
	}
	
	public void setInitHeight(int height,int width) {
		mOldHeight  = height;
		mOldWidth = width;
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
		super.onLayout(changed, l, t, r, b);
		if(mOldHeight <= 0){
			mOldHeight = b-t;		
		}
		// The laid-out height, also where the layout params give none in pixels (match or wrap).
		newHeight = b-t;
	}
			
	private int newHeight = 0;
	
	
	
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Records the requested height at once; the next onLayout overwrites it with the laid-out
		// height.
		newHeight = params.height;
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
		Logger.d("zxc", "ondraw ");
		if(mDrawable != null){
		    canvas.save();
		    
		    // Example: reference height 1000, new height 1200 and bitmap width 1000 give rate 1.2,
		    // newWidth 1200 and offsetx 100, so the scaled bitmap stays centred horizontally.
		    float rate = (float)newHeight/mOldHeight;
		    float newWidth = rate*mDrawable.getWidth();
		    int offsetx = (int)(newWidth - mDrawable.getWidth())/2;
		    canvas.translate(-offsetx, 0);
		    canvas.scale(rate, rate);
			canvas.drawBitmap(mDrawable, 0, 0, null);	
			canvas.restore();
		}
	}
	
	
	
}
