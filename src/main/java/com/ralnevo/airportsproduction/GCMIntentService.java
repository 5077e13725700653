/*
 * Receives push messages, turns each one into a MessagePush, and posts a system notification whose
 * tap opens an activity chosen by the message type. Arrival and departure messages carry a flight
 * id and an airport, while other types carry an id, title, link and image. The same split decides
 * which extras are copied into the launch intent. On registration, onRegistered stores the context
 * and sends the registration id to the token endpoint on a background task, which logs the reply.
 * Each notification's id, which is also the pending intent request code, comes from the message
 * fields.
 */
package com.ralnevo.airportsproduction;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ralnevo.airports.api.BaseAPI;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.pub.AdvertiseActivity;
import com.ralnevo.airports.splashscreen.SplashScreen;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.dalsanex.MyTool;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * One parsed message; fields that the message's type does not use stay null.
	 */
	public static class MessagePush {
		String type;
		String msg;
		String id;
		String title;
		String url;
		String image;
		String fid;
		String aprt;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getAprt() {
			return aprt;
		}

		public void setAprt(String aprt) {
			this.aprt = aprt;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		// one notification (and its pending intent) per airport, type, flight and message
		public int getNotificationId() {
			// String concatenation writes null fields as "null": airport pnh, type arrival, flight
			// 123 and no id give "pnharrival123null" before hashing. A repeat of the same flight
			// and type therefore replaces the earlier notification.
			return (aprt + type + fid + id).hashCode();
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public MessagePush(Intent intent) {
			// Each trim throws NullPointerException when its extra is missing, and the empty catch
			// swallows it, so that field and every field read after it stay null. A message with
			// no type leaves all fields null, and createNotification then fails on getType;
			// onMessage catches and logs that.
			try {
				// type
				type = intent.getStringExtra(KEY_TYPE).trim();

				// msg
				msg = intent.getStringExtra(KEY_MSG).trim();
				// The type match ignores case, so "Arrival" is also treated as a flight message.
				if (type.equalsIgnoreCase(TYPE_ARRIVAL)
						|| type.equalsIgnoreCase(TYPE_DEPARTURE)) {
					fid = intent.getStringExtra(KEY_FID).trim();
					aprt = intent.getStringExtra(KEY_APRT).trim();
				} else {
					// id
					id = intent.getStringExtra(KEY_ID).trim();

					// title
					title = intent.getStringExtra(KEY_TITLE).trim();

					// url
					url = intent.getStringExtra(KEY_URL).trim();

					// image
					image = intent.getStringExtra(KEY_IMAGE).trim();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Parses the same fields as the Intent constructor but reads them from a Bundle, with the
		 * same null result for a missing key.
		 */
		public MessagePush(Bundle bundle) {
			try {
				// type
				type = bundle.getString(KEY_TYPE).trim();

				// msg
				msg = bundle.getString(KEY_MSG).trim();
				if (type.equalsIgnoreCase(TYPE_ARRIVAL)
						|| type.equalsIgnoreCase(TYPE_DEPARTURE)) {
					fid = bundle.getString(KEY_FID).trim();
					aprt = bundle.getString(KEY_APRT).trim();
				} else {
					// id
					id = bundle.getString(KEY_ID).trim();

					// title
					title = bundle.getString(KEY_TITLE).trim();

					// url
					url = bundle.getString(KEY_URL).trim();

					// image
					image = bundle.getString(KEY_IMAGE).trim();
				}
			} catch (Exception e) {
			}
		}
	}

	// message data fields
	public static String KEY_IS_FROM_PUSH = "isFromPush";
	/**
	 * These extra names are read from the incoming message and also written into the launch
	 * intent, so the opened activity sees the same keys.
	 */
	public static String KEY_TYPE = "type";
	public static String KEY_MSG = "msg";
	public static String KEY_ID = "id";
	public static String KEY_TITLE = "title";
	public static String KEY_URL = "url";
	public static String KEY_IMAGE = "image";
	public static String KEY_FID = "fid";
	public static String KEY_APRT = "aprt";

	// type
	public static String TYPE_ARRIVAL = "arrival";
	public static String TYPE_DEPARTURE = "departure";
	public static String TYPE_HIGHTLIGHT = "highlight";
	public static String TYPE_URGENT = "urgent";
	public static String TYPE_ADS = "advertisement";

	private static final String TAG = "GCMIntentService";

	/**
	 * Set by onRegistered before the registration task starts; doInBackground reads it on another
	 * thread.
	 */
	private Context context;

	public GCMIntentService() {
		super(Constan.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Any failure while parsing or posting is logged here instead of propagating out of
		// onMessage.
		try {
			MyTool._log(new Exception(), "test Received message");

			MessagePush msg = new MessagePush(intent);

			createNotification(context, msg);
		} catch (Exception e) {
			MyTool._log(new Exception(), "test Received message ee="
					+ e.getMessage());
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// Must be stored before execute, because the background task reads this field rather than
		// taking the context as a parameter.
		this.context = context;
		new RegisterPushNotification().execute(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}

	class RegisterPushNotification extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {

				// Sends the registration id to the token endpoint; any exception leaves result
				// null, and onPostExecute only logs it.
				result = new BaseAPI().requestTestHttp(Constan.URL_REGISTER_PUSH, params[0], context);

			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				
				MyTool._log(new Exception(), "test result="+result);
				
			} catch (Exception e) {
				MyTool._log(new Exception(), "test result ee="+e.getMessage());
			}

		}
	}

	/**
	 * Static counterpart of createNotification with the same activity choice and extras. It also
	 * clears FlightinfoActivity.isFinitiveFinished first and catches a failing notify call.
	 */
	private static void generateNotification(Context context, MessagePush msg) {

		FlightinfoActivity.isFinitiveFinished = false;

		// start intent for class
		Intent intent;

		String type = msg.getType();
		if (type.equalsIgnoreCase(TYPE_ARRIVAL)) {
			intent = new Intent(context, FlightinfoDetailArrivalsActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_DEPARTURE)) {
			intent = new Intent(context,
					FlightinfoDetailDeparturesActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_ADS)) {
			intent = new Intent(context, AdvertiseActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_HIGHTLIGHT)) {
			intent = new Intent(context, AdvertiseActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_URGENT)) {
			intent = new Intent(context, UrgentNoticeDetailActivity.class);
		} else {
			// class to start
			intent = new Intent(context, SplashScreen.class);
		}

		// all data
		intent.putExtra(KEY_IS_FROM_PUSH, true);
		intent.putExtra(KEY_MSG, msg.getMsg());
		intent.putExtra(KEY_TYPE, msg.getType());

		if (msg.getType().equalsIgnoreCase(TYPE_ARRIVAL)
				|| msg.getType().equalsIgnoreCase(TYPE_DEPARTURE)) {
			intent.putExtra(KEY_FID, msg.getFid());
			intent.putExtra(KEY_TYPE, msg.getType());
			intent.putExtra(KEY_APRT, msg.getAprt());
		} else {
			intent.putExtra(KEY_ID, msg.getId());
			intent.putExtra(KEY_URL, msg.getUrl());
			intent.putExtra(KEY_IMAGE, msg.getImage());
			intent.putExtra(KEY_TITLE, msg.getTitle());
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String messageFromCambodiAirports = context
				.getString(R.string.message_from_cambodia_airport);

		String message = msg.getMsg();

		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		int notificationId = msg.getNotificationId();
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, msg.getFid())
				.setSmallIcon(R.drawable.ic_launcher)
				.setColor(ContextCompat.getColor(context, R.color.black_25))
				.setContentTitle(messageFromCambodiAirports)
				.setContentText(message)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(contentIntent);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.custom_notification);
		contentView.setTextViewText(R.id.notification_text, message);
		contentView.setTextViewText(R.id.notification_time,
				MyTool.FormatDate(new Date(), "HH:mm"));

		MyTool._log(new Exception(), "test msg.getMsg()=" + msg.getMsg());
		// A failing notify is logged rather than thrown, so the caller never sees it.
		try {
			mNotificationManager.notify(notificationId, builder.build());
		} catch (Exception e) {
			MyTool._log(new Exception(), "test Exception ee=" + e.getMessage());
		}
	}

	public static final String NOTIFICATION_CHANNEL_ID = "10001";
	/**
	 * Overwritten on every createNotification call, so these hold only the most recent manager and
	 * builder.
	 */
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	public void createNotification(Context context, MessagePush msg) {

		// start intent for class
		Intent intent;
		
		String type = msg.getType();
		// Advertisement and highlight both open AdvertiseActivity; any unrecognised type falls
		// back to SplashScreen.
		if (type.equalsIgnoreCase(TYPE_ARRIVAL)) {
			intent = new Intent(context, FlightinfoDetailArrivalsActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_DEPARTURE)) {
			intent = new Intent(context,
					FlightinfoDetailDeparturesActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_ADS)) {
			intent = new Intent(context, AdvertiseActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_HIGHTLIGHT)) {
			intent = new Intent(context, AdvertiseActivity.class);
		} else if (type.equalsIgnoreCase(TYPE_URGENT)) {
			intent = new Intent(context, UrgentNoticeDetailActivity.class);
		} else {
			// class to start
			intent = new Intent(context, SplashScreen.class);
		}

		// all data
		intent.putExtra(KEY_IS_FROM_PUSH, true);
		intent.putExtra(KEY_MSG, msg.getMsg());
		intent.putExtra(KEY_TYPE, msg.getType());

		if (msg.getType().equalsIgnoreCase(TYPE_ARRIVAL)
				|| msg.getType().equalsIgnoreCase(TYPE_DEPARTURE)) {
			intent.putExtra(KEY_FID, msg.getFid());
			intent.putExtra(KEY_TYPE, msg.getType());
			intent.putExtra(KEY_APRT, msg.getAprt());
		} else {
			intent.putExtra(KEY_ID, msg.getId());
			intent.putExtra(KEY_URL, msg.getUrl());
			intent.putExtra(KEY_IMAGE, msg.getImage());
			intent.putExtra(KEY_TITLE, msg.getTitle());
		}

		// Needed because the activity is started from a service context, outside any existing
		// activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int notificationId = msg.getNotificationId();
		// With the notification id as request code, each message key keeps its own pending intent,
		// and FLAG_UPDATE_CURRENT replaces its extras when the same key arrives again.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The builder's channel is first the flight id, which is null for non-flight messages; on
		// Android O and later setChannelId below replaces it with NOTIFICATION_CHANNEL_ID.
		mBuilder = new NotificationCompat.Builder(context, msg.getFid())
				.setSmallIcon(R.drawable.ic_launcher)
				.setColor(ContextCompat.getColor(context, R.color.black_25))
				.setContentTitle(
						context.getString(R.string.message_from_cambodia_airport))
				.setContentText(msg.getMsg())
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher))
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg
								.getMsg())).setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(contentIntent);

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from Android O. Creating a channel that already exists does not
		// change its importance, lights or vibration, so calling this on every message keeps the
		// first settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID,
					"NOTIFICATION_CHANNEL_NAME",
					NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[] { 100, 200,
					300, 400, 500, 400, 300, 200, 400 });
			mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
		// Not wrapped in a try, so a failure here propagates up to onMessage, which logs it.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

}
