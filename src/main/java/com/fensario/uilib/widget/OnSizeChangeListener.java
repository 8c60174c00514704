/*
 * Callback receiving new and old width and height, together with isInnerResize and requestByID.
 */
package com.fensario.uilib.widget;

public interface OnSizeChangeListener{
	public void onSizeChanged(int newSizeWidth, int newSizeHeight, int oldSizeWidth, int oldSizeHeight, boolean isInnerResize, int requestByID);
}
