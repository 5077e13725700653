/*
 * Robolectric tests of the two ad screens. PubActivity shows the ad answer stored under
 * pubJsonRespond and closes on its own. The board starts it on a return to the foreground unless
 * noNeedToShowPubOnResume is set. AdvertiseActivity shows an ad delivered by push, opens its page
 * in BrowserActivity on tap, and goes back to the board on close. Each test stores or removes the
 * shared session values itself before building an activity. shown() is the common check that an
 * image has been drawn.
 */
package com.ralnevo.airports.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.BrowserActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PubTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * True only for a BitmapDrawable that holds a bitmap, so an empty view or another drawable
	 * type counts as not shown.
	 */
	private static boolean shown(ImageView img) {
		return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null;
	}

	@Test
	public void returningToBoardShowsStoredAdForThreeSeconds() {
		// what the splash leaves: the get-ads answer stored, no ad on the board's first resume
		MySessionStore.setString("pubJsonRespond", MyTool.readDataFromUrl(Constan.URL_PUB_SPASHSCREEN), app);
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app);
		ActivityController<FlightinfoActivity> c = Robolectric.buildActivity(FlightinfoActivity.class,
				new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup();
		// The flag set above keeps the first resume from starting the ad.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// A full pause-to-resume cycle stands for the user coming back; this later resume must
		// start PubActivity.
		c.pause().stop().restart().start().resume();
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(PubActivity.class.getName(), started.getComponent().getClassName());

		PubActivity pub = Robolectric.buildActivity(PubActivity.class, started).setup().get();
		waitFor(() -> shown(pub.findViewById(R.id.imgPub)));
		// 320 is the width of the server's ad image, which proves the stored answer was loaded and
		// drawn.
		assertEquals(320, ((BitmapDrawable) ((ImageView) pub.findViewById(R.id.imgPub)).getDrawable()).getBitmap().getWidth());
		// The ad must stay open more than 2.5 s, a margin under the three seconds in the test
		// name.
		long start = System.currentTimeMillis();
		waitFor(pub::isFinishing);
		assertTrue(System.currentTimeMillis() - start > 2500);
		// After the ad closes the flag is set again, so the board's next resume shows no ad.
		assertTrue(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));
	}

	@Test
	public void pushedAdShowsItsImageClosesToBoardAndTapOpensBrowser() {
		String base = "http://api.flightboard.example/api_v01/";
		Intent push = new Intent(app, AdvertiseActivity.class).putExtra(GCMIntentService.KEY_TYPE, GCMIntentService.TYPE_ADS)
				.putExtra(GCMIntentService.KEY_MSG, "Fly to Siem Reap").putExtra(GCMIntentService.KEY_ID, "7")
				.putExtra(GCMIntentService.KEY_TITLE, "Angkor Air").putExtra(GCMIntentService.KEY_URL, base + "angkor-air.php")
				.putExtra(GCMIntentService.KEY_IMAGE, base + "images/highlight-2.png");
		AdvertiseActivity ad = Robolectric.buildActivity(AdvertiseActivity.class, push).setup().get();
		ImageView img = ad.findViewById(R.id.imgPub);
		waitFor(() -> shown(img));
		// 270 is the height of the pushed highlight-2.png.
		assertEquals(270, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());

		img.performClick();
		Intent browser = shadowOf(ad).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(base + "angkor-air.php", browser.getStringExtra(BrowserActivity.BROWSER_URL));
		// Opening the page sets the flag so returning to the board shows no ad; the ad screen
		// itself stays open behind the browser.
		assertTrue(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));
		assertFalse(ad.isFinishing());

		ad.findViewById(R.id.imgClose).performClick();
		assertEquals(FlightinfoActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void noAdOfflineAndPubClosesAtOnceWithoutImage() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline start.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FlightinfoActivity board = Robolectric.buildActivity(FlightinfoActivity.class, new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup().get();
		// Offline, the board starts nothing, so no ad.
		assertNull(shadowOf(board).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(net);
		MySessionStore.setString("pubJsonRespond", MyTool.readDataFromUrl(Constan.URL_PUB_SPASHSCREEN), app);
		// A stored answer exists but the server is stopped, so the image cannot load; PubActivity
		// must still finish and set the flag.
		server.stop();
		PubActivity pub = Robolectric.buildActivity(PubActivity.class).setup().get();
		waitFor(pub::isFinishing);
		assertTrue(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));

		// With no stored answer at all, PubActivity must also finish at once and set the flag.
		MySessionStore.remove("pubJsonRespond", app);
		MySessionStore.setBoolean("noNeedToShowPubOnResume", false, app);
		PubActivity none = Robolectric.buildActivity(PubActivity.class).setup().get();
		waitFor(none::isFinishing);
		assertTrue(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));

		// the server answered with an error: no ad in the stored answer
		MySessionStore.setString("pubJsonRespond", "{\"is_error\":true,\"message\":\"No ad\"}", app);
		// An error answer has no ad, so the activity must finish as well.
		PubActivity noResult = Robolectric.buildActivity(PubActivity.class).setup().get();
		waitFor(noResult::isFinishing);
	}
}
