package com.ixtedor.bookrecommend;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and the server's last answers, kept in the app's shared preferences.
 */
public class UserConfig {

	private static SharedPreferences sp() {
		// Fetched on every call, so ReadApplication.onCreate must have run. All keys share the
		// private file "userconfig".
		return ReadApplication.getInstance().getSharedPreferences("userconfig", Context.MODE_PRIVATE);
	}

	/** True until the user leaves the guide for the home screen. */
	public static boolean getIsFirstEnter() {
		return sp().getBoolean("isfirstenter", true);
	}

	public static void setIsFirstEnter(boolean first) {
		// apply writes to disk in the background; a get right after already sees the new value.
		sp().edit().putBoolean("isfirstenter", first).apply();
	}

	/** The config JSON from ConfigTask, or an empty string before the first answer. */
	public static String getConfig() {
		return sp().getString("config", "");
	}

	public static void setConfig(String config) {
		sp().edit().putString("config", config).apply();
	}

	/** The ad JSON from AdvTask, or an empty string before the first answer. */
	public static String getAdv() {
		return sp().getString("adv", "");
	}

	public static void setAdv(String adv) {
		sp().edit().putString("adv", adv).apply();
	}

	/** The id of the last news item read, 0 before any. */
	public static int getNewsLastid() {
		return sp().getInt("newslastid", 0);
	}

	public static void setNewsLastid(int lastid) {
		sp().edit().putInt("newslastid", lastid).apply();
	}

	/** The guide's pick: 0 boy, 1 girl, anything else public; -1 before a pick. */
	public static int getUserSelected() {
		return sp().getInt("userselected", -1);
	}

	public static void setUserSelected(int selected) {
		sp().edit().putInt("userselected", selected).apply();
	}

	/** The index of the avatar picked for the user, -1 before one is picked. */
	public static int getUserAvator() {
		return sp().getInt("useravator", -1);
	}

	public static void setUserAvator(int id) {
		sp().edit().putInt("useravator", id).apply();
	}
}
