// Stand-in for Google Play services' GoogleCloudMessaging (the gms.gcm client is no longer served;
// play-services-base has no gms.gcm): tells the type of a pushed message from its intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/**
	 * A new instance per call here; Play services returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	/** The "message_type" extra of a RECEIVE intent (MESSAGE_TYPE_MESSAGE when absent); null for other intents. */
	public String getMessageType(Intent intent)
	{
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			return null;
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
