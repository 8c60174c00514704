package com.ixtedor.bookrecommend;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

	/** The installed version code, or 0 when the package info can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, giving 5 where
		// truncation gives 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
