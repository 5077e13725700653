/*
 * Wraps one private SharedPreferences file with static typed getters and setters. Reads return
 * false, an empty string or 0 for an absent key, so only containKey tells an absent key from a
 * stored default.
 */
package com.dalsanex;

import android.content.Context;
import android.content.SharedPreferences;

public class MySessionStore {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("MySessionStore", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, Context ctx) {
		return prefs(ctx).getBoolean(key, false);
	}

	public static void setBoolean(String key, boolean value, Context ctx) {
		// apply writes to disk in the background, but the new value is visible to later reads in
		// this process at once; the same holds for every setter here.
		prefs(ctx).edit().putBoolean(key, value).apply();
	}

	public static String getString(String key, Context ctx) {
		return prefs(ctx).getString(key, "");
	}

	public static void setString(String key, String value, Context ctx) {
		prefs(ctx).edit().putString(key, value).apply();
	}

	public static int getInt(String key, Context ctx) {
		return prefs(ctx).getInt(key, 0);
	}

	public static void setInt(String key, int value, Context ctx) {
		prefs(ctx).edit().putInt(key, value).apply();
	}

	public static void remove(String key, Context ctx) {
		prefs(ctx).edit().remove(key).apply();
	}

	public static boolean containKey(String key, Context ctx) {
		return prefs(ctx).contains(key);
	}
}
