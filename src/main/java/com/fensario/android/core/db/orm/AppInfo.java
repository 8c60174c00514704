package com.fensario.android.core.db.orm;

import android.app.Application;

/**
 * Keeps the application the library was started with.
 */
public class AppInfo {
	private static final AppInfo sInstance = new AppInfo();

	private Application mApplication;

	public static AppInfo getInstance() {
		return sInstance;
	}

	/**
	 * A later call replaces the application stored by an earlier one.
	 */
	public void init(Application application) {
		mApplication = application;
	}
}
