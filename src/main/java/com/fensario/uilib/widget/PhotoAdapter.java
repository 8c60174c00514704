package com.fensario.uilib.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of a PhotoGrid: besides the views, it gives the width a row may take and each item's
 * width, in pixels.
 */
public abstract class PhotoAdapter extends BaseAdapter {

	public abstract int getWholeWidth();

	/**
	 * Width in pixels of the item at position, in the same unit as getWholeWidth.
	 */
	public abstract int getChildWidth(int position);
}
