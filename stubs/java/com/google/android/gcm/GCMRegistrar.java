// Stand-in for the GCM client library's GCMRegistrar (Google's old push library, no longer served).
// The registration id is kept in SharedPreferences ("" until GCMBaseIntentService receives one).
// Google's push service (reached through the com.google.android.gsf package) is a host that cannot be
// had here: register() sends nothing, and checkDevice() fails on a device without that package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar
{
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/** Throws UnsupportedOperationException when the device has no Google push service. */
	public static void checkDevice(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/** Throws IllegalStateException unless the app's manifest has receivers for the push intents. */
	public static void checkManifest(Context context)
	{
		// Only receivers are checked here. The library also requires the app's C2D_MESSAGE
		// permission and throws IllegalStateException without it.
		PackageManager pm = context.getPackageManager();
		for (String action : new String[] { GCMBaseIntentService.ACTION_REGISTRATION, GCMBaseIntentService.ACTION_RECEIVE })
		{
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty())
				throw new IllegalStateException("No receiver for action " + action + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Would ask Google's push service for an id; that host is not here, so nothing is sent. */
	public static void register(Context context, String... senderIds)
	{
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No sender id");
	}

	static void setRegistrationId(Context context, String regId)
	{
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
