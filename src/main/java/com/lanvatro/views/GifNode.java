/*
 * Steps through a Gif's frames, decoding each into one reused ARGB_8888 bitmap the size of the
 * image and recording that frame's delay. The frame counter wraps to 0 after the last frame.
 */
package com.lanvatro.views;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class GifNode {

	public Gif gif;
	private int frame;
	private int current;
	private int width;
	private int height;
	private int delay;
	private Rect bmpRect;
	private Rect gifRect;
	private Bitmap bitmap;
	private boolean  hasDecode=false;
	static final String TAG ="GifNode";
	public GifNode(Gif g){
		gif = g;
		frame = 0;
		width = gif.getWidth();
		height = gif.getHeight();
		Log.d("xc", "width  " + width +" height "+height);
        gifRect = new Rect(0, 0, width , height);
        bmpRect = new Rect(0, 0, width, height);
	}
	
	private boolean decode(){
		// A Gif that could not be opened has no size and no frames, so nothing is decoded.
		if(gif != null && gif.valid()){			
			if(bitmap == null){
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);				
			}
			
			// current is the frame decoded now, and frame is the next one. With 3 frames, frame
			// goes 0, 1, 2 and then back to 0.
			current = frame ++;
			
			if (frame >= gif.getFrameCount()) {
				frame = 0;
			}
			
			gif.decodeFrame(current);
			
			gif.write(bitmap, false,
	                gifRect,
	                bmpRect);
			
			delay = gif.getFrameDelay(current);
			Log.d("zxc", "delay " + delay);
			// A zero delay becomes 100, so a frame is never rescheduled at once.
			if(delay == 0)
				delay = 100;
			
			return true;
		}
		
		return false;
	}
	
	public int getCount(){
		return gif.getFrameCount();
	}
	
	public int getCurrent(){
		return current;
	}
	
	/**
	 * hasDecode stays false in this class, so each call whose cur equals current decodes the next
	 * frame, whatever isnext is. A non-matching cur returns the last bitmap unchanged.
	 */
	public Bitmap getBitmap(boolean isnext,int cur){
		if(cur == current){			
			if(isnext && hasDecode){
				decode();
			}else if(!hasDecode){
				decode(); 
			}
		}
		
		return bitmap;
	}
	
	public int getDelay(){
		return delay;
	}
	
}
