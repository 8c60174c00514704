package com.fensario.android.core.db.orm;

import android.app.Application;

import com.fensario.android.core.db.orm.util.Log;

/**
 * Starts the ORM: the database of the application opens on first use.
 */
public final class ActiveAndroid {
	/**
	 * Calling this again closes an open database; the next use reopens it with the new
	 * application.
	 */
	public static void initialize(Application application, boolean loggingEnabled) {
		Log.setEnabled(loggingEnabled);
		Cache.initialize(application);
	}
}
