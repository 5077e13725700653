// Stand-in for the GCM client library's GCMBaseIntentService (Google's old push library, no longer
// served): an IntentService turning the push service's intents into callbacks. A REGISTRATION intent
// carries "registration_id" (stored, then onRegistered), "unregistered" (stored id cleared, then
// onUnregistered with it) or "error" (onError); a RECEIVE intent is a pushed message (onMessage).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction()))
		{
			// Every RECEIVE reaches onMessage here. The library passes one with a message_type
			// extra to onDeletedMessages or drops it.
			onMessage(context, intent);
		}
		else if (ACTION_REGISTRATION.equals(intent.getAction()))
		{
			String id = intent.getStringExtra("registration_id");
			if (id != null)
			{
				GCMRegistrar.setRegistrationId(context, id);
				onRegistered(context, id);
			}
			else if (intent.getStringExtra("unregistered") != null)
			{
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			}
			else if (intent.getStringExtra("error") != null)
			{
				onError(context, intent.getStringExtra("error"));
			}
		}
	}
}
