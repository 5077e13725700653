/*
 * Extends a splash screen base class that shows a fetched ad. This subclass supplies the layout
 * and the ad bitmap, reacts to ad click, timeout and finish, and routes launches that come from
 * push notifications. onCreate maps the push type to a pending intent for flight info, the ad
 * screen, highlights or an urgent notice. If the app was already started, that intent is launched
 * at once and the splash is skipped. Otherwise the splash runs, and every exit path goes through
 * openFlightInfo. That method uses the pending intent when present, or FlightinfoActivity
 * otherwise. The "isApplicationStarted" flag in the session store is set on the first create and
 * cleared on back.
 */
package com.ralnevo.airports.splashscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.detail.PushRegUnRegJsonRespondFromDalsanex;
import com.ralnevo.airports.flightinfo.highlight.HighlightActivity;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.dalsanex.sdk.R;
import com.dalsanex.splashscreen.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SplashScreen extends SplashScreenActivity {
	PubJsonRespondFromDalsanex pubJsonRespond;
	Intent intentPandding = null;

	protected void onCreate(final Bundle savedInstanceState) {
		FlightinfoActivity.isFinitiveFinished = false;
		// Read before it is set below, so a fresh start sees false and goes through the splash
		// even for a push.
		final boolean isApplicationStarted = MySessionStore.getBoolean("isApplicationStarted", this);
		try {
			GCMIntentService.MessagePush msg = new GCMIntentService.MessagePush(getIntent());
			// A null or blank type means a normal launch, and no pending intent is built.
			if(msg!=null && msg.getType()!=null && msg.getType().trim().length()>0){
				if(msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_ARRIVAL)||msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_DEPARTURE)){
					intentPandding = new Intent(SplashScreen.this, FlightinfoActivity.class);
					intentPandding.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
					intentPandding.putExtra(GCMIntentService.KEY_FID,msg.getFid());
					intentPandding.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
					intentPandding.putExtra(GCMIntentService.KEY_APRT, msg.getAprt());
				}else if(msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_ADS)){
					intentPandding = new Intent(SplashScreen.this, PubActivity.class);
					intentPandding.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
					intentPandding.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
					intentPandding.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
					intentPandding.putExtra(GCMIntentService.KEY_IMAGE, msg.getImage());
					intentPandding.putExtra(GCMIntentService.KEY_TITLE, msg.getTitle());
					intentPandding.putExtra(GCMIntentService.KEY_URL, msg.getUrl());
				}else if(msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_HIGHTLIGHT)){
					intentPandding = new Intent(SplashScreen.this, HighlightActivity.class);
					intentPandding.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
					intentPandding.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
					intentPandding.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
					intentPandding.putExtra(GCMIntentService.KEY_IMAGE, msg.getImage());
					intentPandding.putExtra(GCMIntentService.KEY_TITLE, msg.getTitle());
					intentPandding.putExtra(GCMIntentService.KEY_URL, msg.getUrl());
				}else if(msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_URGENT)){
					intentPandding = new Intent(SplashScreen.this, UrgentNoticeDetailActivity.class);
					intentPandding.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
					intentPandding.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
					intentPandding.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
					intentPandding.putExtra(GCMIntentService.KEY_IMAGE, msg.getImage());
				}
				
				// When already started, the push target opens directly. super.onCreate must still
				// be called before returning, because Android rejects an onCreate that skips it.
				if(isApplicationStarted){
					startActivity(intentPandding);
					MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
					super.onCreate(savedInstanceState);
					finish();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		super.onCreate(savedInstanceState);
		
		if(!isApplicationStarted){
			MySessionStore.setBoolean("isApplicationStarted", true, this);
			MyTool._log(new Exception(),"isApplicationStarted set to true:");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Clearing the flag makes the next launch, even from a push, show the splash again.
		MySessionStore.setBoolean("isApplicationStarted", false, this);
	}

	@Override
	protected Bitmap getImagePub() {
		try {
			Gson gson = new Gson();
			String jsonStr = convertStreamToString(MyTool.getJSONData("http://service.example/api_v01/get-ads.php?device=android"));
			MyTool._log(new Exception());
			pubJsonRespond = gson.fromJson(jsonStr, PubJsonRespondFromDalsanex.class);
			MySessionStore.setString("pubJsonRespond", jsonStr, this);
			MyTool._log(new Exception(), jsonStr);
			return pubJsonRespond.getResult().getImageBitmap(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Concatenates lines without separators. For example, "{\n\"a\":1\n}" becomes "{\"a\":1}",
	 * which is harmless for JSON because newlines there are only whitespace. The stream is closed
	 * in finally even if reading fails.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	@Override
	protected void onPubLoadTimeout() {
 
		openFlightInfo();
	}

	@Override
	protected void onPubClick() {
		MyTool._log(new Exception());
		MyTool.showProgressDialog(getString(R.string.loading), this);
		// Navigation happens only when the ad has a non-empty URL; the progress dialog is shown
		// either way.
		if(pubJsonRespond.getResult().url!=null && pubJsonRespond.getResult().url.length()>0){
			openFlightInfo(pubJsonRespond.getResult().url);
		}
	}

	@Override
	protected void onPubShowFinish() {
 
		openFlightInfo();
	}

	private void openFlightInfo() {
		openFlightInfo("");
	}
	
	/**
	 * The no-argument overload passes an empty URL. A pending push intent also gets
	 * "noNeedToClose". Finishing keeps the splash out of the back stack.
	 */
	private void openFlightInfo(String url) {
		MyTool._log(new Exception(),"test url="+url);
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
		if (intentPandding != null) {
			intentPandding.putExtra("url", url);
			intentPandding.putExtra("noNeedToClose", true);
			SplashScreen.this.startActivity(intentPandding);
		}else{
			Intent intent = new Intent(SplashScreen.this, FlightinfoActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Registers the device for push with empty flight, airport and type fields, sending only the
	 * device id and GCM token. The response is parsed but not used.
	 */
	public void registerPushNotification() {
		final String deviceId = MyTool.getDeviceId(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		String url = String.format("http://service.example/flight/register-android.php?fid=%s&airport=%s&ftype=%s&devid=%s&token=%s", "", "", "", deviceId, regId);
		AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex> syncTask = new AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex>() {
			@Override
			protected PushRegUnRegJsonRespondFromDalsanex doInBackground(String... params) {
				String url = params[0];
				MyTool._log(new Exception(), url);
				// try-with-resources closes the reader and, through it, the network stream.
				try (InputStreamReader reader = new InputStreamReader(MyTool.getJSONData(url))) {
					return new Gson().fromJson(reader, PushRegUnRegJsonRespondFromDalsanex.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				MyTool._log(new Exception());
			}

			@Override
			protected void onPostExecute(PushRegUnRegJsonRespondFromDalsanex res) {

			}
		};
		syncTask.execute(url);
	}

	@Override
	protected int getSplashscreenLayout() {
		// Fully qualified because the imported R belongs to the SDK package, not the app.
		return com.ralnevo.airportsproduction.R.layout.activity_splashscreen;
	}
	
	
}
