/*
 * Shows a full-screen ad with a close button and then hands off to the flight info screen.
 * onCreate picks the ad source. A push message of the ads type builds the ad from the intent
 * extras. Any other launch, or any exception in that step, parses the ad JSON cached in the
 * session store instead. The chosen ad goes to a background task that resolves its bitmap while a
 * progress view is shown. Tapping the image opens the ad URL and records that the resume ad is not
 * needed. Close or back starts FlightinfoActivity and finishes this activity.
 */
package com.ralnevo.airports.pub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.highlight.HighlightFragment;
import com.ralnevo.airports.splashscreen.PubJsonRespondFromDalsanex;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

public class AdvertiseActivity extends Activity {

	private ImageView imgPub;
	private ImageView imgClose;
	private View layPgb;

	GCMIntentService.MessagePush msg;
	private PubJsonRespondFromDalsanex pubJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise);
		initView();
		initListener();
		try {
			msg = new GCMIntentService.MessagePush(getIntent());
			// msg.getType() is dereferenced here, before the null checks below. A null type
			// therefore throws at this point, and the catch falls back to the session store.
			MyTool._log(new Exception(), "test msg=" + msg.getType() + "\t =" + msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_ADS));
			if (msg != null && msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_ADS)) {
				MyTool._log(new Exception(), "test getTitle=" + msg.getTitle());
				pubJson = getPubJson();
			} else {
				pubJson = getPubFromSessionStore();
			}
		}catch (Exception e){
			pubJson = getPubFromSessionStore();
		}

		// pubJson may be null when nothing is cached or the JSON fails to parse; the task turns
		// that into a null bitmap.
		loadImagePub(pubJson);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed() already finishes this activity, so flight info is started here to
		// make back lead there rather than to the previous screen.
		openFlightInfo();
	}

	/**
	 * Wraps the push fields into the same response shape the cached JSON uses. Pub is an inner
	 * class, so it must be created through the outer instance. It reads msg, so it must run after
	 * msg is assigned.
	 */
	PubJsonRespondFromDalsanex getPubJson() {
		PubJsonRespondFromDalsanex pubJsonRespond = new PubJsonRespondFromDalsanex();
		PubJsonRespondFromDalsanex.Pub pub = pubJsonRespond.new Pub();
		pub.setImage(msg.getImage());
		pub.setName(msg.getTitle());
		pub.setUrl(msg.getUrl());
		pubJsonRespond.setResult(pub);
		MyTool._log(new Exception(), "test getImage=" + msg.getImage()+"\t url="+msg.getUrl());

		return pubJsonRespond;
	}

	/**
	 * Returns null when no string is stored, when the string is empty, or when Gson throws while
	 * parsing.
	 */
	private PubJsonRespondFromDalsanex getPubFromSessionStore() {
		String jsonStr = MySessionStore.getString("pubJsonRespond", AdvertiseActivity.this);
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
		imgClose = (ImageView) findViewById(R.id.imgClose);
	}

	private void openFlightInfo() {
		Intent intentPandding;
			intentPandding = new Intent(AdvertiseActivity.this, FlightinfoActivity.class);
		startActivity(intentPandding);
		AdvertiseActivity.this.finish();
	}


	private void initListener() {
		imgPub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickImgPub();
			}

		});
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFlightInfo();
			}

		});
	}

	private void onClickImgPub() {
		HighlightFragment.openBrowser(this, pubJson.getResult().getUrl());
		// Records in the session store that the ad need not be shown again on resume.
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
	}

	private void loadImagePub(PubJsonRespondFromDalsanex pubJsonRespond) {
		LoadImagePubTask imagePubTask = new LoadImagePubTask();
		imagePubTask.execute(pubJsonRespond);
	}

	class LoadImagePubTask extends AsyncTask<PubJsonRespondFromDalsanex, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(PubJsonRespondFromDalsanex... params) {
			// Runs off the UI thread because getImageBitmap may download. A null response or null
			// result yields null.
			return params[0] == null || params[0].getResult() == null ? null : params[0].getResult().getImageBitmap(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			layPgb.setVisibility(View.GONE);
			// The image is made visible even when no bitmap arrived, leaving whatever the layout
			// already shows.
			imgPub.setVisibility(View.VISIBLE);

			if (bitmap != null) {
				imgPub.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layPgb.setVisibility(View.VISIBLE);
		}

	}

}
