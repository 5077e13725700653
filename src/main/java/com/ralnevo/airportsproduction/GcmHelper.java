package com.ralnevo.airportsproduction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

/**
 * Checks Play Services on construction and reuses a stored registration ID while the app
 * versionCode matches. Otherwise it takes the background registration path. Results go to the
 * listener and, with it, to the session store.
 */
public class GcmHelper {
    String SENDER_ID = "";

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static String IS_NOTIFY = "isNotify";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    GoogleCloudMessaging gcm;
    String regid;

    Activity activity;
    OnReceiverRegistrationIdListner onReceiverRegistrationIdListner;

    /**
     * The notification switch lives in the session store, apart from the GCM preferences file read
     * by getRegistrationId.
     */
    public static boolean isNotify(Context con) {
        return MySessionStore.getBoolean(IS_NOTIFY, con);
    }

    public static void setIsNotify(Context con, boolean isNotify) {
        MySessionStore.setBoolean(IS_NOTIFY, isNotify, con);
    }

    public GcmHelper(String senderId, Activity activity, OnReceiverRegistrationIdListner onReceiverRegistrationIdListner) {
        // The first run defaults notifications to on. A stored choice, true or false, is never
        // overwritten here.
        if (!MySessionStore.containKey(IS_NOTIFY, activity)) setIsNotify(activity, true);
        SENDER_ID = senderId;
        this.activity = activity;
        this.onReceiverRegistrationIdListner = onReceiverRegistrationIdListner;

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            regid = getRegistrationId(activity);
            MyTool._log(new Exception(), "test regid=" + regid);
            // An empty ID covers both "never stored" and "stored under another versionCode", so
            // both lead to registration.
            if (TextUtils.isEmpty(regid)) {
                registerInBackground();
            } else if (onReceiverRegistrationIdListner != null) {
                onReceiverRegistrationIdListner.onReceiverRegistrationId(regid);
                MySessionStore.setString(PROPERTY_REG_ID, regid, activity);
            }
        } else {
            MyTool._log(new Exception(), "test No valid Google Play Services APK found.");
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // The dialog's request code comes back in the activity's result callback. This method
            // still returns false, so the constructor does not register on this pass.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                MyTool._log(new Exception(), "test This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        MyTool._log(new Exception(), "test appVersion=" + appVersion + "\t regId=" + regId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously and blocks the calling thread until the file is stored.
        editor.commit();
    }

    /**
     * @return the registration ID saved in the session store.
     */
    public static String getRegId(Context con) {
        return MySessionStore.getString(PROPERTY_REG_ID, con);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            MyTool._log(new Exception(), "test Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            MyTool._log(new Exception(), "test App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Runs a background task and then reports the current registration ID
     * to the listener and saves it in the session store.
     */
    private void registerInBackground() {
        AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {

            @Override
            @SuppressLint("StaticFieldLeak")
            protected String doInBackground(Context... params) {
                return null;
            }

            // onPostExecute runs on the main thread, so the listener is called there.
            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                if (onReceiverRegistrationIdListner != null) {
                    onReceiverRegistrationIdListner.onReceiverRegistrationId(regid);
                    MySessionStore.setString(PROPERTY_REG_ID, regid, activity);
                }
            }
        };
        // From Honeycomb on, plain execute() runs tasks one after another. The thread pool lets
        // this one run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    activity.getApplicationContext());
        else
            task.execute(activity.getApplicationContext());
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The file name is the activity's simple class name. Renaming FlightinfoActivity switches
        // to a new, empty file and drops stored IDs.
        return context.getSharedPreferences(FlightinfoActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }


}
