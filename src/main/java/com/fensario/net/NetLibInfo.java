/*
 * Holds, as a singleton, the Application passed to init and hands it out as the context of the
 * network code. getApplicationContext returns null until init has run.
 */
package com.fensario.net;

import android.app.Application;
import android.content.Context;

public class NetLibInfo {

    private static final NetLibInfo mInstance = new NetLibInfo();
    private Application mApplication;

    public static NetLibInfo getInstance() {
        return mInstance;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public Context getApplicationContext() {
        return mApplication;
    }
}
