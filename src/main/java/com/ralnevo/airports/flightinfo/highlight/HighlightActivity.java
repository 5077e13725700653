/*
 * Shows one pub or highlight screen by placing a HighlightFragment in content_frame under a custom
 * action bar header. If the launching intent parses as a highlight push message, onCreate builds a
 * pub response from the message and hands it to the fragment. Otherwise it hands over null, and
 * the fragment reads the pub from the session store instead. Leaving the screen from a push launch
 * opens FlightinfoActivity before this activity finishes.
 */
package com.ralnevo.airports.flightinfo.highlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.splashscreen.PubJsonRespondFromDalsanex;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.dalsanex.MySessionStore;

public class HighlightActivity extends SherlockFragmentActivity {
	HighlightFragment highlightFragment;
	PubJsonRespondFromDalsanex pubJsonRespond;
	/**
	 * Set only when the intent is a highlight push, and read by openFlightInfo to decide whether
	 * to start FlightinfoActivity.
	 */
	boolean isPush = false;
	GCMIntentService.MessagePush msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		// Any exception while parsing the intent or comparing its type is swallowed.
		// pubJsonRespond then stays null and isPush stays false.
		try {
			msg = new GCMIntentService.MessagePush(
					getIntent());
			if (msg != null && msg.getType().equalsIgnoreCase(GCMIntentService.TYPE_HIGHTLIGHT)) {
				pubJsonRespond = getPubJson();
				isPush = true;
			}
		} catch (Exception e) {

		}
		setActionBar();
		openHighlight(pubJsonRespond);
	}
	/**
	 * Copies the push message's image, title (as the name) and url into a single Pub set as the
	 * result; msg must already be assigned.
	 */
	PubJsonRespondFromDalsanex getPubJson(){
		PubJsonRespondFromDalsanex dalsanex = new PubJsonRespondFromDalsanex();
		PubJsonRespondFromDalsanex.Pub pub = dalsanex.new Pub();
		pub.setImage(msg.getImage());
		pub.setName(msg.getTitle());
		pub.setUrl(msg.getUrl());
		dalsanex.setResult(pub);
		return dalsanex;
	}
	public void setActionBar() {
		// Set up actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// Custom header without the share button
		View view = getLayoutInflater().inflate(R.layout.header_webview, null);
		ImageButton imgbtnShare = ((ImageButton) view.findViewById(R.id.imgShare));
		imgbtnShare.setVisibility(View.GONE);
		actionBar.setCustomView(view);
		getSupportActionBar().show();
	}
	public void onClickBtnBack(View v) {
		openFlightInfo();
	}

	private void openFlightInfo() {
		// A screen opened from a push has no FlightinfoActivity behind it, so one is started
		// before finishing.
		if(isPush){
			Intent intent = new Intent(this, FlightinfoActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The session flag "noNeedToShowPubOnResume" is stored as true before this screen closes.
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
		openFlightInfo();
		super.onBackPressed();
	}
	/**
	 * Replaces whatever content_frame holds; a null argument makes the fragment fall back to the
	 * stored pub.
	 */
	private void openHighlight(PubJsonRespondFromDalsanex pubJsonRespond){
		highlightFragment = new HighlightFragment();
		highlightFragment.setParam(pubJsonRespond);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, highlightFragment);
        transaction.commit();
	}
	
}
