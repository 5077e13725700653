/*
 * Drives the flight board's menu pages and the standalone browser under Robolectric, against the
 * local flight-board server that ServerTestBase starts. Each test opens a page through a board
 * click handler or an intent and reads the URL the shadow WebView last loaded. It then fetches
 * that URL again with MyTool.readDataFromUrl to check the content. Back-press handling is checked
 * by pushing history entries into the shadow, which play the part of links followed inside the
 * page.
 */
package com.ralnevo.airports.flightinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.highlight.HighlightJsonRespondFromDalsanex;
import com.ralnevo.airports.server.FlightBoardServer;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	// the board as the splash opens it (url extra, no ad on this first resume)
	private FlightinfoActivity board() {
		// The flag is stored before setup so the board already sees it on its first resume.
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app);
		return Robolectric.buildActivity(FlightinfoActivity.class, new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup().get();
	}

	// opens a menu page and returns its web view
	private static WebView page(FlightinfoActivity board, Consumer<FlightinfoActivity> menu) {
		menu.accept(board);
		// Runs the fragment change the click posted, so content_frame then holds the new
		// BrowserFragment.
		shadowOf(board.getMainLooper()).idle();
		return ((BrowserFragment) board.getSupportFragmentManager().findFragmentById(R.id.content_frame)).webview;
	}

	@Test
	public void shoppingPageOfTheAirportAndBackWalksHistory() {
		// The shopping page checked below belongs to the airport stored here, so the airport must
		// be set before the board is built.
		MySessionStore.setInt("airport_selected", FlightinfoActivity.SR, app);
		FlightinfoActivity board = board();
		WebView view = page(board, b -> b.onClickBtnShopping(null));
		ShadowWebView web = shadowOf(view);
		String url = web.getLastLoadedUrl();
		// The loaded URL is fetched again, through the server or from assets, so the page content
		// is checked and not just the address.
		assertTrue(MyTool.readDataFromUrl(url).contains("Shops, restaurants and lounges of Siem Reap International Airport"));

		// Two history entries let the first back press go back within the page to url while
		// keeping the browser fragment. The second back press has no history left and leaves the
		// page for the board.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url + "#restaurants"); // a link followed in the page
		board.onBackPressed();
		assertEquals(url, view.getUrl());
		assertTrue(board.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BrowserFragment);
		board.onBackPressed();
		// Lets the fragment change posted by the second back press finish before the check.
		shadowOf(board.getMainLooper()).idle();
		assertTrue(board.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FlightInfoFragmentV2);
	}

	@Test
	public void menuPagesOnlineOfflineAndOnError() {
		FlightinfoActivity board = board();
		// Online, the menu pages come from the server, and their headings differ from the asset
		// pages checked later.
		assertTrue(MyTool.readDataFromUrl(shadowOf(page(board, b -> b.onClickBtnPowerby(null))).getLastLoadedUrl()).contains("<h1>About</h1>"));
		assertTrue(MyTool.readDataFromUrl(shadowOf(page(board, b -> b.onClickBtnInfo(null))).getLastLoadedUrl()).contains("<h1>Information</h1>"));
		assertTrue(MyTool.readDataFromUrl(shadowOf(page(board, b -> b.onClickBtnContactSupport(null))).getLastLoadedUrl()).contains("<h1>Contact</h1>"));
		// The disclaimer loads from assets even while online.
		assertEquals("file:///android_asset/staticpage/disclaimer.html", shadowOf(page(board, b -> b.onClickBtnDisclaimer(null))).getLastLoadedUrl());

		// no network: the local page from assets
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Together these take the app offline: isOnline sees no active network, and HTTP requests
		// no longer reach the local server.
		shadowOf(cm).setActiveNetworkInfo(null);
		FlightBoardServer.clearProxy();
		// Offline, each page loads its local asset URL.
		String about = shadowOf(page(board, b -> b.onClickBtnPowerby(null))).getLastLoadedUrl();
		assertEquals("file:///android_asset/staticpage/about.html", about);
		assertTrue(MyTool.readDataFromUrl(about).contains("<h1>About Cambodia Airports</h1>"));
		assertNotNull(MyTool.readDataFromUrl(shadowOf(page(board, b -> b.onClickBtnInfo(null))).getLastLoadedUrl()));
		assertNotNull(MyTool.readDataFromUrl(shadowOf(page(board, b -> b.onClickBtnShopping(null))).getLastLoadedUrl()));

		// a load error falls back to the local page, or says the internet is needed when there is none
		WebView web = page(board, b -> b.onClickBtnInfo(null));
		// Calls the client's error callback directly with a URL that is not the local page, so the
		// fallback loads the information asset page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
		assertEquals("file:///android_asset/staticpage/information.html", shadowOf(web).getLastLoadedUrl());
		web = page(board, b -> b.onClickBtnContactSupport(null));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
		assertEquals(app.getString(R.string.internet_require), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browserLoadsHighlightUrlBackWalksHistoryThenCloses() {
		// The second highlight's url from the list the server returns.
		String url = HighlightJsonRespondFromDalsanex.newInstant().getResult().get(1).getUrl();
		Intent i = new Intent(app, BrowserActivity.class).putExtra(BrowserActivity.BROWSER_URL, url);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
		WebView view = browser.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(view);
		assertEquals(url, web.getLastLoadedUrl());
		assertTrue(MyTool.readDataFromUrl(url).contains("<h1>Plaza Premium Lounge</h1>"));
		// a link that no installed app opens is left alone
		shadowOf(app).checkActivities(true);
		// With checkActivities on, Robolectric throws when no installed activity handles an
		// intent, so the tel: link finds none. true means the WebView itself does not load it.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "tel:+85523890890"));

		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url + "#hours");
		// With history left, back steps back in the page and the activity stays; without history,
		// back finishes it.
		browser.onBackPressed();
		assertEquals(url, view.getUrl());
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());

		// A fresh browser, with no page history, is finished by its back button.
		BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
		other.onClickBtnBack(null);
		assertTrue(other.isFinishing());
	}
}
