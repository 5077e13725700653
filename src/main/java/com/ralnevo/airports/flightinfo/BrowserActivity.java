/*
 * Shows a web page in a WebView, choosing between a remote URL and a local fallback URL that
 * arrive as intent extras. init sets the cache mode from connectivity, enables JavaScript and
 * wide-viewport layout, and installs MyWebViewClient. It then loads the remote URL when MyTool
 * reports online, or the local one otherwise. The client shows the progress layout while each page
 * loads, hands non-web links to other apps, and after a load error switches to the local URL
 * unless that URL is the one that failed. Back presses walk the WebView history before the
 * activity closes.
 */
package com.ralnevo.airports.flightinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralnevo.airportsproduction.R;
import com.dalsanex.MyTool;

public class BrowserActivity extends SherlockFragmentActivity {
	/**
	 * Key name of the remote-address extra; init reads the same key through the literal "url".
	 */
	public static final String BROWSER_URL = "url";
	private WebView webview;
	ConnectivityManager cm;
	View layPgb;
	private String url;
	/**
	 * Fallback address from the "urllocal" extra; it stays null when that extra is absent, a case
	 * onReceivedError checks.
	 */
	private String urlLocal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_webview);

		setActionBar();
		// Must run after setContentView, since init looks up layPgb and webView in the inflated
		// layout.
		init();

	}
	public void init(){
		layPgb = findViewById(R.id.layPgb);
		webview = (WebView) findViewById(R.id.webView);
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// With an active connection, normal caching applies; with no connection or no connectivity
		// service, cached copies are served even if stale, and the network is used only on a cache
		// miss.
		if (cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		}else{
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		url = getIntent().getStringExtra("url");
		try{
			urlLocal = getIntent().getStringExtra("urllocal");
		}catch (Exception e) {
		}
		MyTool._log(new Exception(), url);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		
		 webview.setWebViewClient(new MyWebViewClient());
		 // The choice of URL rests on MyTool's online check, not on the cm check above, so the two
		 // decisions are made separately.
		 if(MyTool.isOnline()){
			 webview.loadUrl(url);
		 }else{
			 webview.loadUrl(urlLocal);
		 }

	}
	class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLUtil accepts only known schemes, so a mailto: link fails the check and is sent
			// out as a browsable VIEW intent instead.
			if (URLUtil.isValidUrl(url)) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				// Hand non-web schemes to an external app
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));			
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				// Returning true stops the WebView from loading the link itself, even when no app
				// could take it.
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			layPgb.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			layPgb.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			MyTool._log(new Exception(), description+" "+errorCode);
			// The comparison with failingUrl stops a loop: if the local page itself fails, the
			// else branch hides progress and shows the toast instead of reloading it again.
			if(urlLocal!=null&&urlLocal.length()>0&&!urlLocal.equals(failingUrl)){
				webview.loadUrl(urlLocal);
			}else{
				layPgb.setVisibility(View.GONE);
				MyTool.showToast(BrowserActivity.this, R.string.internet_require);
			}
		}


	}
	
	/**
	 * Fetches the URL's text off the main thread, showing progress meanwhile; the result is only
	 * logged and never reaches the WebView.
	 */
	public void loadFromFile(String url){
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				findViewById(R.id.layPgb).setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				return MyTool.readDataFromUrl(params[0]);
			}
			@Override
			protected void onPostExecute(String result) {
				MyTool._log(new Exception(), result);
				findViewById(R.id.layPgb).setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}.execute(url);
	}
	public void loadFromUrl(String url){
		
	}
	/**
	 * Hides the standard title, logo and home icon so that only the inflated header_webview layout
	 * shows.
	 */
	public void setActionBar(){
		ActionBar actionBar= getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.header_webview, null));
		getSupportActionBar().show();
	}
	/**
	 * Closes at once, without the history stepping that onBackPressed does.
	 */
	public void onClickBtnBack(View sent){
		finish();
	}
	@Override
	public void onBackPressed() {
		if(webview.canGoBack()){
			webview.goBack();
		}else{
			super.onBackPressed();
		}
		
		
	};
}
