/*
 * Turns incoming push intents into system notifications on the IntentService worker thread.
 * onHandleIntent reads the message type, drops intents with no extras and deleted-message notices,
 * and passes send-error and regular message bundles to sendNotification; regular messages wait
 * five seconds first. sendNotification wraps the bundle in a MessagePush and makes sure the
 * notification channel exists on Android O and later. It then chooses the target activity from the
 * message type and copies the payload into that intent. Finally it posts an auto-cancelling
 * notification whose tap opens the activity on top of its parent stack.
 */
package com.ralnevo.airportsproduction;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.pub.AdvertiseActivity;
import com.ralnevo.airports.splashscreen.SplashScreen;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MyGCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID_PUSH = "10001";
    NotificationCompat.Builder builder;
    String TAG = "kevin";
    private NotificationManager mNotificationManager;

    public MyGCMIntentService() {
        super("MyGCMIntentService");
    }

    /**
     * IntentService handles intents one at a time on a single worker thread, so the five-second
     * sleep below also delays every intent queued behind this one.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // A null or empty extras bundle produces no notification, whatever the message type.
        if (extras != null && !extras.isEmpty()) {
            // Send-error messages are posted straight away with the same bundle; only regular
            // messages get the delay.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendNotification(extras);
            }
        }
    }

    private void sendNotification(Bundle msg) {
        GCMIntentService.MessagePush messagePush = new GCMIntentService.MessagePush(msg);

        // From API 26 every notification must belong to a channel, and creating one with an
        // existing id keeps the existing channel rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannelPush = new NotificationChannel(CHANNEL_ID_PUSH, "Channel_Name", NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannelPush.setDescription("Channel_Description");
            mNotificationManager = getSystemService(NotificationManager.class);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mNotificationChannelPush.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            mNotificationManager.createNotificationChannel(mNotificationChannelPush);
        } else {
            mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Types are matched ignoring case. Advertisement and highlight types both open
        // AdvertiseActivity, and any other type falls back to SplashScreen, so i always holds an
        // explicit intent after this chain.
        Intent i = null;
        if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_ARRIVAL)) {
            i = new Intent(this, FlightinfoDetailArrivalsActivity.class);
        } else if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_DEPARTURE)) {
            i = new Intent(this, FlightinfoDetailDeparturesActivity.class);
        } else if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_ADS)) {
            i = new Intent(this, AdvertiseActivity.class);
        } else if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_HIGHTLIGHT)) {
            i = new Intent(this, AdvertiseActivity.class);
        } else if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_URGENT)) {
            i = new Intent(this, UrgentNoticeDetailActivity.class);
        } else {
            i = new Intent(this, SplashScreen.class);
        }

        // Every target gets the from-push flag, the message text and the type. The remaining
        // extras depend on the type.
        i.putExtra(GCMIntentService.KEY_IS_FROM_PUSH, true);
        i.putExtra(GCMIntentService.KEY_MSG, messagePush.getMsg());
        i.putExtra(GCMIntentService.KEY_TYPE, messagePush.getType());
        // Arrival and departure pushes carry a flight id and an airport. All other types carry an
        // id, url, image and title.
        if (messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_ARRIVAL) || messagePush.getType().equalsIgnoreCase(GCMIntentService.TYPE_DEPARTURE)) {
            i.putExtra(GCMIntentService.KEY_FID, messagePush.getFid());
            i.putExtra(GCMIntentService.KEY_TYPE, messagePush.getType());
            i.putExtra(GCMIntentService.KEY_APRT, messagePush.getAprt());
        } else {
            i.putExtra(GCMIntentService.KEY_ID, messagePush.getId());
            i.putExtra(GCMIntentService.KEY_URL, messagePush.getUrl());
            i.putExtra(GCMIntentService.KEY_IMAGE, messagePush.getImage());
            i.putExtra(GCMIntentService.KEY_TITLE, messagePush.getTitle());
        }

        // The same id serves as the PendingIntent request code and as the notification id. With
        // FLAG_UPDATE_CURRENT, two pushes that share an id reuse one PendingIntent with the newer
        // extras and replace one notification. Different ids give separate notifications, each
        // with its own extras.
        int notificationId = messagePush.getNotificationId();
        PendingIntent contentIntent = null;
        ComponentName cn = i.getComponent();
        // When the intent names a component, TaskStackBuilder adds the parent activities declared
        // for it, so pressing Back from the opened screen leads to its parent instead of leaving
        // the app.
        if (cn != null) {
            TaskStackBuilder stackbuilder = TaskStackBuilder.create(this);
            stackbuilder.addParentStack(cn);
            stackbuilder.addNextIntent(i);
            contentIntent = stackbuilder
                    .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The builder uses the same channel id that was created above. Android versions before O
        // ignore it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID_PUSH);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentIntent(contentIntent)
                .setContentTitle(messagePush.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messagePush.getMsg()))
                .setContentText(messagePush.getMsg());

        // Flags, sound and vibration are set on the built Notification. On API 26 and later, the
        // channel's sound and importance apply instead of this sound.
        Notification notification = notificationBuilder.build();

        // If we want it to disappear after the user clicked it. i.e. Like SMS notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Set default sound.
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // If we want it to vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.contentIntent = contentIntent;
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(notificationId, notification);
    }
}
