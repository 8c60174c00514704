/*
 * Posts a Runnable to run on the view's next animation frame, through View.postOnAnimation from
 * API level 16.
 */
package com.fensario.uilib.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class SDK16 {

	  public static void postOnAnimation(View view, Runnable r) {
	    view.postOnAnimation(r);
	  }
}
