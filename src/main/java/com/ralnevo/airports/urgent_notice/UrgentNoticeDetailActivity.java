/*
 * Shows one urgent notice as HTML in a WebView. onCreate reads the notice id and the from-push
 * flag, sets up the header and the WebView, and then LoadUrgentNotice fetches that notice's JSON
 * off the main thread and loads either its content or the server's message. MyWebViewClient shows
 * the progress overlay while pages load and hands URLs that fail URLUtil.isValidUrl to other apps.
 * Leaving through the header back button or the system back key goes through openFlightInfo, which
 * reopens FlightinfoActivity only when the screen came from a push.
 */
package com.ralnevo.airports.urgent_notice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

public class UrgentNoticeDetailActivity extends SherlockFragmentActivity
{
	/**
	 * Keeps "0" when reading the bundle throws.
	 */
	String id = "0";
	private WebView webview;
	View layPgb;
	public static String KEY_ID = "id";
	private boolean isPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		// Prefers saved state so a recreated activity keeps its id. With neither saved state nor
		// extras, b is null, the exception is logged and id stays "0". A bundle without the key
		// sets id to null, and the request then carries "null".
		try
		{
			Bundle b = savedInstanceState;
			if (savedInstanceState == null)
			{
				b = getIntent().getExtras();
			}

			id = b.getString(KEY_ID);
			isPush = b.getBoolean(GCMIntentService.KEY_IS_FROM_PUSH);
		} catch (Exception e)
		{
			MyTool._log(new Exception(), "test e=" + e.getMessage());
		}
		// Must run before the task starts, because onPreExecute uses layPgb, which init assigns.
		setActionBar();
		init();
		new LoadUrgentNotice().execute("http://api.example/api_v01/get-notification-by-id.php?id=" + id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_ID, id);
		outState.putBoolean(GCMIntentService.KEY_IS_FROM_PUSH, isPush);
	}

	public void init()
	{
		layPgb = findViewById(R.id.layPgb);
		webview = (WebView) findViewById(R.id.webView);
		layPgb.setVisibility(View.VISIBLE);
		// Wide viewport together with overview mode scales the page to the screen width.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(new MyWebViewClient());
	}

	public void setActionBar()
	{
		ActionBar mActionbar = getSupportActionBar();
		mActionbar.setDisplayShowTitleEnabled(false);
		mActionbar.setDisplayUseLogoEnabled(false);
		mActionbar.setDisplayShowHomeEnabled(false);
		mActionbar.setDisplayShowCustomEnabled(true);
		// Custom header layout with its share button hidden.
		View v = getLayoutInflater().inflate(R.layout.header_webview, null);
		ImageButton btnShare = (ImageButton) v.findViewById(R.id.imgShare);
		btnShare.setVisibility(View.GONE);
		mActionbar.setCustomView(v);
		getSupportActionBar().show();
	}

	/**
	 * Sets the noNeedToShowPubOnResume session flag, then leaves through openFlightInfo.
	 */
	public void onClickBtnBack(View v)
	{
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true,getApplicationContext());
		openFlightInfo();
	}

	@Override
	public void onBackPressed()
	{
		// Steps back through WebView history first; only when there is none does it leave the
		// screen.
		if (webview.canGoBack())
			webview.goBack();
		else
		{
			openFlightInfo();
			MySessionStore.setBoolean("noNeedToShowPubOnResume", true,getApplicationContext());
			super.onBackPressed();
		}
	}

	private void openFlightInfo()
	{
		// Reopens the flight info screen only for a push launch; a launch from the list just
		// returns to the list.
		if (isPush)
		{
			startActivity(new Intent(UrgentNoticeDetailActivity.this, FlightinfoActivity.class));
		}
		finish();
	}

	class LoadUrgentNotice extends AsyncTask<String, Void, UrgentNoticeDetailJsonRespondFromDalsanex>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			layPgb.setVisibility(View.VISIBLE);
		}

		/**
		 * Any network or parse failure returns null; onPostExecute then leaves the WebView empty
		 * and hides the overlay.
		 */
		@Override
		protected UrgentNoticeDetailJsonRespondFromDalsanex doInBackground(String... params)
		{
			String content = "";
			try
			{
				content = MyTool.readDataFromUrl(params[0]);
				Gson gson = new GsonBuilder().create();
				return gson.fromJson(content, UrgentNoticeDetailJsonRespondFromDalsanex.class);
			} catch (Exception e)
			{
				return null;
			}

		}

		@Override
		protected void onPostExecute(UrgentNoticeDetailJsonRespondFromDalsanex json)
		{
			super.onPostExecute(json);
			if (json != null)
			{
				try
				{
					if (!json.isIs_error())
					{
						// If result is null, the exception is swallowed and the page stays blank.
						webview.loadDataWithBaseURL(null, json.getResult().getContent(), "text/html", "UTF-8", null);
					}
					else
					{
						webview.loadDataWithBaseURL(null, json.getMessage(), "text/html", "UTF-8", null);
					}
				} catch (Exception e)
				{
				}
			}
			layPgb.setVisibility(View.GONE);
		}
	}

	class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Valid URLs get the default handling and load in the WebView. Other schemes go to an
			// ACTION_VIEW intent, and returning true keeps the WebView from loading them; when no
			// app handles one, nothing happens.
			if (URLUtil.isValidUrl(url))
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					startActivity(intent);
				} catch (ActivityNotFoundException e)
				{
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			layPgb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			layPgb.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

			// Hides the overlay so a failed load doesn't leave the spinner showing.
			layPgb.setVisibility(View.GONE);
		}
	}
}
