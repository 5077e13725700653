/*
 * Collects static helpers shared across the app: logging tagged with the caller's class, method
 * and line; date formatting; HTTP and asset reads; private-file and bitmap storage; connectivity
 * and device-id lookup; toasts; one shared progress dialog; and locale switching. appContext must
 * be set, as MyApplication.onCreate does, before readDataFromUrl can open an asset URL or isOnline
 * can return true. Most helpers log a failure and return null or do nothing; getJSONData instead
 * throws.
 */
package com.dalsanex;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MyTool {
	/**
	 * Application context assigned by MyApplication.onCreate; it stays null until then.
	 */
	static Context appContext;
	/**
	 * The dialog currently shown, kept so a new one replaces it and callers can dismiss it without
	 * holding a reference.
	 */
	private static ProgressDialog progressDialog;
	private static final String ASSET_URL = "file:///android_asset/";

	public static void _log(Exception e) {
		_log(e, "");
	}

	/**
	 * Callers pass a new Exception() made at the call site, so the top stack frame is the caller.
	 * The tag is its simple class name, and the message starts with method:line, e.g.
	 * "readDataFromUrl:204 ...".
	 */
	public static void _log(Exception e, String msg) {
		StackTraceElement s = e.getStackTrace()[0];
		String cls = s.getClassName();
		Log.d(cls.substring(cls.lastIndexOf('.') + 1), s.getMethodName() + ":" + s.getLineNumber() + " " + msg);
	}

	public static String FormatDate(Date date, String pattern) {
		// Locale.US keeps digits and month names independent of the device language; a new
		// formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern, so callers must check the result.
	 */
	public static Date FormatDate(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date);
		} catch (ParseException e) {
			_log(new Exception(), "bad date " + date + " for " + pattern);
			return null;
		}
	}

	// GET; an HTTP error status yields the error body so callers can read the server's message
	public static InputStream getJSONData(String url) throws IOException {
		// The caller owns the returned stream and must close it.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// getErrorStream can be null, for instance when there is no body; getInputStream is then
		// called and throws an IOException for the error status.
		InputStream err = conn.getResponseCode() >= 400 ? conn.getErrorStream() : null;
		return err != null ? err : conn.getInputStream();
	}

	public static String readDataFromUrl(String url) {
		try (InputStream in = url.startsWith(ASSET_URL)
				? appContext.getAssets().open(url.substring(ASSET_URL.length())) : getJSONData(url)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			_log(new Exception(), url + " " + e);
			return null;
		}
	}

	/**
	 * Returns null on a network failure, and also when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap loadImagUrl(String url) {
		try (InputStream in = getJSONData(url)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			_log(new Exception(), url + " " + e);
			return null;
		}
	}

	public static Bitmap readImageFromContext(String name, Context ctx) {
		File f = ctx.getFileStreamPath(name);
		// Null when the private file is absent; decodeFile also returns null for bytes it cannot
		// decode.
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	/**
	 * A null bitmap is ignored. PNG is lossless, so the quality value of 100 has no effect.
	 */
	public static void saveImageToFileInContext(Bitmap bm, String name, Context ctx) {
		if (bm == null)
			return;
		try (OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			_log(new Exception(), name + " " + e);
		}
	}

	public static void writeTextToFile(Context ctx, String fileName, String text) {
		// MODE_PRIVATE without MODE_APPEND truncates the file, so any earlier content is replaced.
		try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			_log(new Exception(), fileName + " " + e);
		}
	}

	public static String readTextFileInContext(Context ctx, String fileName) {
		File f = ctx.getFileStreamPath(fileName);
		// Null both when the file is missing and when reading it fails.
		if (!f.exists())
			return null;
		try (InputStream in = new FileInputStream(f)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			_log(new Exception(), fileName + " " + e);
			return null;
		}
	}

	/**
	 * False before appContext is set, when no network is active, and when the active network is
	 * not connected.
	 */
	public static boolean isOnline() {
		if (appContext == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Prefers the system ANDROID_ID. When that is null or empty, it uses a random id created once
	 * and stored under device_id in MySessionStore, so later calls return the same value.
	 */
	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
			return id;
		id = MySessionStore.getString("device_id", ctx);
		if (id.length() == 0) {
			// A UUID without dashes is 32 hex characters; keeping the first 16 gives a
			// 16-character id.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			MySessionStore.setString("device_id", id, ctx);
		}
		return id;
	}

	public static void showToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(String msg, Context ctx) {
		// Dismisses any dialog already shown first, so only one is tracked. The new dialog is
		// indeterminate and has no title.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(ctx, null, msg, true);
	}

	public static void dismissProgressDialog() {
		if (progressDialog == null)
			return;
		// dismiss can throw if the dialog's window is already gone, for example after its activity
		// finished. The error is logged and the reference is cleared anyway.
		try {
			progressDialog.dismiss();
		} catch (RuntimeException e) {
			_log(new Exception(), "dismiss " + e);
		}
		progressDialog = null;
	}

	// "kh" selects res/values-kh, "" the default (English) resources
	public static void changeLenguage(String lang, Context ctx) {
		// An empty lang gives English. Any other code becomes a Locale of that code; it is also
		// made the JVM default.
		Locale locale = lang.length() == 0 ? Locale.ENGLISH : new Locale(lang);
		Locale.setDefault(locale);
		// Both the given context and the application context are updated, because an activity's
		// Resources may be a separate object from the application's.
		for (Context c : new Context[] { ctx, ctx.getApplicationContext() }) {
			Resources res = c.getResources();
			// A copy is edited so the live configuration is not changed before updateConfiguration
			// applies it.
			Configuration conf = new Configuration(res.getConfiguration());
			conf.setLocale(locale);
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	/**
	 * Returns the top task activity's package, else the name of the first foreground process, else
	 * an empty string. Since API 21, getRunningTasks reports only the caller's own tasks. A
	 * process name can carry a suffix after the package name.
	 */
	public static String getCurrentTopPackageName(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null)
			return tasks.get(0).topActivity.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null)
			for (ActivityManager.RunningAppProcessInfo p : procs)
				if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && p.processName != null)
					return p.processName;
		return "";
	}
}
