package com.ixtedor.bookrecommend;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptions {

	/**
	 * One shared instance; RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 and keeps no
	 * alpha.
	 */
	private static final DisplayImageOptions DISK_CACHE = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** Covers and pictures are kept in memory and on disk, so lists scroll and reopen quickly. */
	public static DisplayImageOptions getDiskCacheOption() {
		return DISK_CACHE;
	}
}
