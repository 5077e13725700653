/*
 * Robolectric tests of the app's launch screen, built from the launcher intent the package manager
 * returns, as tapping the app icon would. With the test server running, the splash flips its
 * ViewFlipper to the ad. A tap on the ad then starts the board with the ad's page in the url
 * extra, and the board opens that page in BrowserActivity. With the server stopped, the splash
 * stays on its first child and starts the board with an empty url.
 */
package com.ralnevo.airports.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.BrowserActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends ServerTestBase {

	private SplashScreen launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.ralnevo.airportsproduction");
		// Null here means the manifest declares no launcher activity for the package.
		assertNotNull(launch);
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		// asSubclass throws ClassCastException unless the launcher activity is a SplashScreen, so
		// the test also checks which activity launches.
		return (SplashScreen) Robolectric.buildActivity(cls.asSubclass(SplashScreen.class), launch).setup().get();
	}

	private Intent started(SplashScreen splash) {
		// Peek first so the wait does not consume the intent; getNextStartedActivity then takes
		// it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherShowsAdAndTappingItOpensBoardAndAdPage() throws Exception {
		SplashScreen splash = launch();
		ViewFlipper vf = (ViewFlipper) splash.findViewById(com.dalsanex.sdk.R.id.___vf);
		// Child 1 of the SDK's flipper holds the ad; reaching it means the ad loaded.
		waitFor(() -> vf.getDisplayedChild() == 1);
		ImageView ad = (ImageView) splash.findViewById(com.dalsanex.sdk.R.id.___imgPub);
		assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth()); // the server's ad.png
		ad.performClick();
		Intent board = started(splash);
		String url = "http://service.example/api_v01/angkor-air.php";
		assertEquals(FlightinfoActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(url, board.getStringExtra("url"));
		assertTrue(splash.isFinishing());

		ActivityController<FlightinfoActivity> c = Robolectric.buildActivity(FlightinfoActivity.class, board).setup();
		// Given the url extra, the board starts BrowserActivity during setup().
		Intent browser = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		c.pause().stop().destroy();
	}

	@Test
	public void withoutAdTheSplashOpensTheBoard() throws Exception {
		server.stop();
		SplashScreen splash = launch();
		Intent board = started(splash);
		assertEquals(FlightinfoActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("", board.getStringExtra("url"));
		// Still on child 0: no ad was shown before the board started.
		assertEquals(0, ((ViewFlipper) splash.findViewById(com.dalsanex.sdk.R.id.___vf)).getDisplayedChild());
	}
}
