/*
 * Holds process-wide static switches and their setters; Logger reads isDebug to decide whether
 * anything goes to logcat.
 */
package com.fensario.net.utils;

public class Debug {

	public static boolean isDebug = true;
	public static boolean isShowResult = false;

	public static void setIsDebug(boolean isdebug) {
		isDebug = isdebug;
	}

	public static void showResult(boolean isshowResult) {
		isShowResult = isshowResult;
	}

	public static boolean isReciviceOnUiTHread = false;

	public static void setIsOnUiThread(boolean isonUithread) {
		isReciviceOnUiTHread = isonUithread;
	}

}
