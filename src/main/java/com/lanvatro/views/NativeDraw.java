/*
 * Declares two static native methods that each take a Canvas.
 */
package com.lanvatro.views;

import android.graphics.Canvas;

public class NativeDraw {
	public static native void drawnativeResource(int gifId, Canvas canvas);
	public static native void setScaleType(int width, Canvas canvas);
}
