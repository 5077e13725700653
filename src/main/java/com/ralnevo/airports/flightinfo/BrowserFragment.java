/*
 * Shows a web page with a progress overlay that is visible from each page start until the page
 * finishes. setUrl must be called before the view is created, because onCreateView loads at once.
 * When a load fails, the local page is tried; if the local page fails too, or there is none, the
 * overlay is hidden and a toast asks for internet.
 */
package com.ralnevo.airports.flightinfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ralnevo.airportsproduction.R;
import com.dalsanex.MyTool;

// An information page inside the board: the url when online, else the local page, as BrowserActivity loads it
public class BrowserFragment extends Fragment {
	/**
	 * Read directly by BrowserTest.
	 */
	WebView webview;
	View layPgb;
	private String url;
	private String urlLocal;

	/**
	 * localPage may be null or empty; a load error then has no fallback and shows the toast.
	 */
	public void setUrl(String url, String localPage) {
		this.url = url;
		this.urlLocal = localPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_webview, container, false);
		layPgb = view.findViewById(R.id.layPgb);
		webview = (WebView) view.findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				MyTool._log(new Exception(), description + " " + errorCode);
				// The failingUrl check keeps a failing local page from reloading itself. Example:
				// an online page at an unresolvable host loads urlLocal; if urlLocal then fails
				// too, the toast shows.
				if (urlLocal != null && urlLocal.length() > 0 && !urlLocal.equals(failingUrl)) {
					webview.loadUrl(urlLocal);
				} else {
					layPgb.setVisibility(View.GONE);
					MyTool.showToast(getActivity(), R.string.internet_require);
				}
			}
		});
		// Even online, a load error still reaches the local-page fallback above.
		if (MyTool.isOnline()) {
			webview.loadUrl(url);
		} else {
			webview.loadUrl(urlLocal);
		}
		return view;
	}
}
