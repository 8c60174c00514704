/*
 * Keeps one shared instance holding the Application and a root path; init must run first, as it
 * also starts the app info, database and network libraries.
 */
package com.fensario.uilib;

import android.app.Application;

import com.fensario.android.core.db.orm.ActiveAndroid;
import com.fensario.android.core.db.orm.AppInfo;
import com.fensario.net.NetLibInfo;

public class UiLibInfo {

	private Application mApplication = null;
	private String mRootPath = "";
	/**
	 * The JVM creates the instance once, when this holder class first loads on the first
	 * getInstance call.
	 */
	static class Singleton {
		private static UiLibInfo mInstance = new UiLibInfo();
	}
	public static UiLibInfo getInstance() {
		return Singleton.mInstance;
	}
	
	public void init(Application application,String rootpath)
	{
		mApplication = application;
		AppInfo.getInstance().init(application);
		ActiveAndroid.initialize(application, true);
		NetLibInfo.getInstance().init(application);
		mRootPath = rootpath;
	}
	/**
	 * Returns an empty string until init runs.
	 */
	public String getRootPath()
	{
		return mRootPath;
	}
	/**
	 * Returns null until init runs.
	 */
	public Application getApplicationContext()
	{
		return mApplication;
	}
	
}
