package com.fensario.uilib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the library's pages: a support fragment that keeps its title and the activity it was
 * last attached to.
 */
public class BaseFragment extends Fragment {
	/**
	 * setTitle only stores it, for subclasses to use.
	 */
	protected String mTitle;
	private BaseActivity mBaseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other activity leaves the field as it was, which is null if no BaseActivity was ever
		// attached.
		if (activity instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) activity;
		}
	}

	/**
	 * The activity this fragment was last attached to; unlike getActivity() it stays set after
	 * the fragment is detached.
	 */
	public BaseActivity getBaseActivity() {
		return mBaseActivity;
	}

	/**
	 * Arguments handed over by a tab; null leaves the fragment's arguments as they are.
	 */
	public void setHashArguments(Bundle args) {
		if (args != null) {
			setArguments(args);
		}
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * May be called from any thread; the runnable is dropped once the fragment has no activity.
	 */
	public void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			// Runs the action at once when already on the UI thread; otherwise it is posted.
			activity.runOnUiThread(action);
		}
	}
}
