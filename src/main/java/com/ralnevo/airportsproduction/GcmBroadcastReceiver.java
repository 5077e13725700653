/*
 * Forwards each received push broadcast to MyGCMIntentService in this package by retargeting the
 * intent. If startService throws, it starts the service as a foreground service instead, then
 * reports RESULT_OK to the broadcast sender.
 */
package com.ralnevo.airportsproduction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// setComponent changes the received intent in place, so the fallback sets the same
			// component on it again.
			context.startService(intent.setComponent(new ComponentName(context
					.getPackageName(), MyGCMIntentService.class.getName())));
		} catch (Exception e) {
			// On newer platforms a background startService throws IllegalStateException. A service
			// started this way must call startForeground within the platform's time limit.
			ContextCompat.startForegroundService(context,
					intent.setComponent(new ComponentName(
							context.getPackageName(), MyGCMIntentService.class
									.getName())));;
		}

		setResultCode(Activity.RESULT_OK);
	}
}
