package com.ixtedor.bookrecommend;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Transitions of activity starts. overridePendingTransition is called just before startActivity;
 * the pair is kept and given to the starting activity when it pauses for the new one.
 */
public class AnimationComm {

	private static int mEnter;
	private static int mExit;
	/**
	 * One call covers one start: the first pause after it clears the flag, and later pauses add no
	 * transition.
	 */
	private static boolean mPending = false;

	public static void overridePendingTransition(int enter, int exit) {
		mEnter = enter;
		mExit = exit;
		mPending = true;
	}

	/**
	 * Call once, from Application.onCreate; each call registers another callback.
	 */
	static void register(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityPaused(Activity activity) {
				if (mPending) {
					mPending = false;
					// The paused activity is the one being left, so the pair applies to this
					// switch.
					activity.overridePendingTransition(mEnter, mExit);
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
