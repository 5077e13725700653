/*
 * Shows an ad image for a fixed time and then closes itself, without starting any other screen.
 * The ad comes from push extras when the intent is of the ads type; otherwise, or on any
 * exception, it comes from the JSON cached in the session store. A background task loads the
 * bitmap. On success a timer finishes the activity after PUB_SLEEP_TIME. With no bitmap, the
 * activity finishes at once. Both exits set the "noNeedToShowPubOnResume" flag. Back is ignored,
 * so the ad can be left only by the timer or by tapping it to open the ad URL.
 */
package com.ralnevo.airports.pub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralnevo.airports.flightinfo.highlight.HighlightFragment;
import com.ralnevo.airports.splashscreen.PubJsonRespondFromDalsanex;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.dalsanex.MySessionStore;

import java.util.Timer;
import java.util.TimerTask;

public class PubActivity extends Activity {

	private ImageView imgPub;
	private View layPgb;

	GCMIntentService.MessagePush msg;
	/**
	 * In milliseconds, so 3000 keeps the ad on screen for three seconds after the bitmap is set.
	 */
	private final int PUB_SLEEP_TIME = 3000;
	/**
	 * Kept in a field so that a new countdown can cancel the previous one.
	 */
	private Timer timerShowPub;
	private PubJsonRespondFromDalsanex pubJson;
	private boolean isPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pub);
		initView();
		initListener();
		try {
			msg = new GCMIntentService.MessagePush(getIntent());
			if (msg != null && msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_ADS)) {
				isPush = true;
				pubJson = getPubJson();
			} else {
				pubJson = getPubFromSessionStore();
			}
		}catch (Exception e){
			pubJson = getPubFromSessionStore();
		}

		loadImagePub(pubJson);
	}

	/**
	 * Builds a response with a single Pub from the push title, image and URL. It must run after
	 * msg is assigned.
	 */
	PubJsonRespondFromDalsanex getPubJson() {
		PubJsonRespondFromDalsanex pubJsonRespond = new PubJsonRespondFromDalsanex();
		pubJsonRespond.setResult(pubJsonRespond.new Pub());
		pubJsonRespond.getResult().setImage(msg.getImage());
		pubJsonRespond.getResult().setName(msg.getTitle());
		pubJsonRespond.getResult().setUrl(msg.getUrl());
		return pubJsonRespond;
	}

	/**
	 * Returns null if nothing is stored, the string is empty, or parsing throws.
	 */
	private PubJsonRespondFromDalsanex getPubFromSessionStore() {
		String jsonStr = MySessionStore.getString("pubJsonRespond", PubActivity.this);
		PubJsonRespondFromDalsanex res = null;
		if (jsonStr != null && jsonStr.length() > 0) {
			Gson gson = new Gson();
			try {

				res = gson.fromJson(jsonStr, PubJsonRespondFromDalsanex.class);
			} catch (Exception e) {
				// catch if a json encoding error

			}
		}
		return res;
	}

	private void initView() {
		imgPub = (ImageView) findViewById(R.id.imgPub);
		layPgb = findViewById(R.id.layPgb);
	}

	private void initListener() {
		imgPub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickImgPub();
			}

		});
	}

	private void onClickImgPub() {
		HighlightFragment.openBrowser(this, pubJson.getResult().getUrl());
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
	}



	@Override
	public void onBackPressed() {
		// back is ignored while the ad is shown
	}

	private void loadImagePub(PubJsonRespondFromDalsanex pubJsonRespond) {
		LoadImagePubTask imagePubTask = new LoadImagePubTask();
		imagePubTask.execute(pubJsonRespond);
	}

	/**
	 * Cancels any earlier countdown, shows the image, and schedules one finish after
	 * PUB_SLEEP_TIME.
	 */
	private void sleepToShowPub() {
		if (timerShowPub != null) {
			timerShowPub.cancel();
			timerShowPub.purge();
		}
		imgPub.setVisibility(View.VISIBLE);
		timerShowPub = new Timer();
		timerShowPub.schedule(new TimerTask() {

			@Override
			public void run() {
				// Timer tasks run on the Timer's own thread, so finishing the activity is posted
				// back to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (timerShowPub != null) {
							Log.d("showPubFinish", "sam: ");
							// The flag is set before finish so it is stored when the activity
							// closes.
							MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
							PubActivity.this.finish();
						}
					}

				});
			}

		}, PUB_SLEEP_TIME);
	}

	class LoadImagePubTask extends AsyncTask<PubJsonRespondFromDalsanex, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(PubJsonRespondFromDalsanex... params) {
			return params[0] == null || params[0].getResult() == null ? null : params[0].getResult().getImageBitmap(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			layPgb.setVisibility(View.GONE);

			if (bitmap != null) {
				imgPub.setImageBitmap(bitmap);
				// The countdown starts only once a bitmap is displayed, so download time does not
				// use up the three seconds.
				sleepToShowPub();
			} else {
				imgPub.setVisibility(View.VISIBLE);
				// With no ad to show, the activity closes immediately rather than waiting out the
				// timer.
				MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layPgb.setVisibility(View.VISIBLE);
		}

	}

}
