/*
 * onCreate publishes the singleton first, then starts the libraries and queues two tasks. Both
 * tasks share one listener, which stores each JSON answer under a preference key chosen by the
 * task's class.
 */
package com.ixtedor.bookrecommend;

import android.app.Application;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolTask;
import com.fensario.net.projtask.ProjTaskHandler;
import com.fensario.net.utils.Logger;
import com.fensario.uilib.CrashHandler;
import com.fensario.uilib.UiLibInfo;
import com.ixtedor.bookrecommend.task.AdvTask;
import com.ixtedor.bookrecommend.task.ConfigTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

/**
 * Starts the libraries, the image loader, the crash log and the analytics, then fetches the
 * server config and the ad, whose JSON is kept in UserConfig for the next screens and start.
 */
public class ReadApplication extends Application {

	private static final String tag = "ReadApplication";
	private static ReadApplication mInstance;

	public static ReadApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because UserConfig.sp() and Statics.onEvent reach the context
		// through getInstance and would get null before this line.
		mInstance = this;
		UiLibInfo.getInstance().init(this, getFilesDir().getAbsolutePath());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		CrashHandler.getInstance().programStart(this);
		TCAgent.init(this);
		AnimationComm.register(this);
		// mListener is a field initialised when the object is constructed, before onCreate runs,
		// so both tasks get a non-null listener here.
		ProjTaskHandler.getInstance().addTask(new ConfigTask(mListener));
		ProjTaskHandler.getInstance().addTask(new AdvTask(mListener));
	}

	private final ProjJSONNetTaskListener mListener = new ProjJSONNetTaskListener() {

		@Override
		public void onConnectionRecieveData(ProjProtocolTask aTask, String aSource, long contentLength) {
			// Any task other than ConfigTask is stored as the ad answer; only ConfigTask and
			// AdvTask are queued with this listener.
			if (aTask instanceof ConfigTask) {
				UserConfig.setConfig(aSource);
			} else {
				UserConfig.setAdv(aSource);
			}
		}

		@Override
		public void onConnectionError(ProjProtocolTask aTask, Exception exception) {
			// Errors are only logged, so UserConfig keeps its previous answer, or its empty
			// default.
			Logger.d(tag, aTask.getClass().getSimpleName() + " " + exception);
		}
	};

	/**
	 * Width in pixels, not dp, taken from the resources' current display metrics.
	 */
	public int getScreentWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
