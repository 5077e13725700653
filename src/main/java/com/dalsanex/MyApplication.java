/*
 * Sets up process-wide state. On start it hands the application context to MyTool. initFont builds
 * four shared typefaces from one asset font and must run before they are read.
 */
package com.dalsanex;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

public class MyApplication extends Application {
	public static Typeface tf_normal, tf_bold, tf_italic, tf_bold_italic;

	@Override
	public void onCreate() {
		super.onCreate();
		MyTool.appContext = getApplicationContext();
	}

	public static void initFont(Context context) {
		Typeface base;
		try {
			base = Typeface.createFromAsset(context.getAssets(), "Battambang-Bold.ttf");
		} catch (RuntimeException e) {
			MyTool._log(new Exception(), "font asset missing: " + e);
			base = Typeface.DEFAULT;
		}
		tf_normal = base;
		tf_bold = Typeface.create(base, Typeface.BOLD);
		tf_italic = Typeface.create(base, Typeface.ITALIC);
		tf_bold_italic = Typeface.create(base, Typeface.BOLD_ITALIC);
	}
}
