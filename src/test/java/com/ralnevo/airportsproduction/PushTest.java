/*
 * Robolectric tests of push messages. receive() builds a C2DM RECEIVE intent with a type, the text
 * "Hello" and extra key/value pairs. Each message runs through both GCMIntentService and
 * MyGCMIntentService, and the posted notification's content intent is checked for the screen it
 * opens and the extras it carries. flight() builds the intent a flight screen gets from a
 * notification. Other tests follow a push through the splash and the board, and check a detail
 * opened by push against a server error and an offline retry.
 */
package com.ralnevo.airportsproduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.MySessionStore;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.BrowserActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.flightinfo.highlight.HighlightActivity;
import com.ralnevo.airports.pub.AdvertiseActivity;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.server.FlightBoardServer;
import com.ralnevo.airports.splashscreen.SplashScreen;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow records every posted notification; tests call cancelAll() before each run so
	 * get(0) is the one just posted.
	 */
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Both services must give the same result for every message, so the tests loop over this list.
	 */
	static final List<Class<? extends IntentService>> SERVICES = Arrays.asList(GCMIntentService.class, MyGCMIntentService.class);
	/**
	 * A field rather than a local, so the waiting lambda can assign it.
	 */
	Intent next;

	/**
	 * kv is read in pairs, key then value; an odd length throws ArrayIndexOutOfBoundsException on
	 * the last key. E.g. receive("urgent", "id", "2") carries type=urgent, msg=Hello and id=2.
	 */
	static Intent receive(String type, String... kv) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("msg", "Hello");
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	/**
	 * Marked isFromPush with type, msg, fid and airport pnh, the extras a flight screen opened
	 * from a notification reads.
	 */
	static Intent flight(Class<?> screen, String type, String fid) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("isFromPush", true).putExtra("type", type)
				.putExtra("msg", "Hello").putExtra("fid", fid).putExtra("aprt", "pnh");
	}

	@Test
	public void pushedFlightMessageIsNotifiedAndOpensTheFlightLoadedByFid() {
		// Alert key: today's date as dd.MM.yyyy, then ".arrival." and the flight id 1001.
		String alertKey = new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ".arrival.1001";
		MySessionStore.setString(alertKey, "R7", app);
		// The package category addresses the app's receiver; idling the main looper delivers the
		// broadcast, which must start MyGCMIntentService.
		app.sendBroadcast(receive("arrival", "fid", "1001", "aprt", "pnh").addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyGCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(MyGCMIntentService.class, service).create().handleIntent(); // a plain message waits 5 s
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FlightinfoDetailArrivalsActivity.class.getName(), open.getComponent().getClassName());

		FlightinfoDetailArrivalsActivity detail = Robolectric.buildActivity(FlightinfoDetailArrivalsActivity.class, open).setup().get();
		waitFor(() -> detail.findViewById(R.id.layContant).getVisibility() == View.VISIBLE);
		// The detail fetches the flight again by airport, type and fid from the server instead of
		// using the push text.
		assertTrue(server.requests().contains("GET http://api.flightdata.example/flight/getflight.php?airport=pnh&type=arrival&fid=1001"));
		assertEquals("K6 107", ((TextView) ((ViewGroup) detail.findViewById(R.id.vfCode)).getChildAt(0)).getText().toString());
		// the flight has arrived: its alert and its button are gone
		assertEquals("", MySessionStore.getString(alertKey, app));
		assertEquals(View.GONE, detail.findViewById(R.id.layBtnRegUnReg).getVisibility());
	}

	@Test
	public void eachTypeOfMessageIsReadAndOpensItsScreen() {
		// Each message type paired with the activity its notification must open; weather has no
		// entry of its own here and must open the splash.
		String[][] routes = { { "arrival", FlightinfoDetailArrivalsActivity.class.getName() },
				{ "departure", FlightinfoDetailDeparturesActivity.class.getName() }, { "advertisement", AdvertiseActivity.class.getName() },
				{ "highlight", AdvertiseActivity.class.getName() }, { "urgent", UrgentNoticeDetailActivity.class.getName() },
				{ "weather", SplashScreen.class.getName() } };
		for (String[] r : routes) {
			// arrival and departure end in "al" or "ure"; only they must carry fid, while the
			// other types carry id and image.
			boolean isFlight = r[0].endsWith("al") || r[0].endsWith("ure");
			// Type, fid and id are padded with spaces, so routing must trim them; e.g. " 1104 "
			// has to arrive as "1104".
			Intent push = receive(" " + r[0] + " ", "fid", " 1104 ", "aprt", "pnh", "id", " 2 ", "title", "T", "url", "http://u", "image", "http://i")
					.putExtra("message_type", "send_error"); // notified at once, as a plain message is after 5 s
			for (Class<? extends IntentService> service : SERVICES) {
				// Cleared for each service so get(0) is the notification this service just posted.
				nm.cancelAll();
				Robolectric.buildIntentService(service, push).create().handleIntent();
				Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
				assertEquals(r[0], r[1], open.getComponent().getClassName());
				assertEquals(r[0], isFlight ? "1104" : null, open.getStringExtra("fid"));
				assertEquals(r[0], isFlight ? null : "2", open.getStringExtra("id"));
				assertEquals(r[0], isFlight ? null : "http://i", open.getStringExtra("image"));
			}
		}
		nm.cancelAll();
		// A deleted_messages notice must post nothing, so the count stays at 0.
		Intent deleted = receive("urgent", "id", "2").putExtra("message_type", "deleted_messages");
		Robolectric.buildIntentService(MyGCMIntentService.class, deleted).create().handleIntent();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void eachMessageKeepsItsOwnNotification() {
		// Four messages with different ids must give four notifications; if two shared a
		// notification id, one would replace the other and the sorted list would be shorter.
		for (Class<? extends IntentService> service : SERVICES) {
			nm.cancelAll();
			for (Intent push : new Intent[] { receive("urgent", "id", "2"), receive("urgent", "id", "3"),
					receive("arrival", "fid", "1001", "aprt", "pnh"), receive("arrival", "fid", "1002", "aprt", "pnh") })
				Robolectric.buildIntentService(service, push.putExtra("message_type", "send_error")).create().handleIntent();
			List<String> opened = new ArrayList<>();
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				Intent open = shadowOf(n.contentIntent).getSavedIntent();
				opened.add(open.getStringExtra(open.hasExtra("fid") ? "fid" : "id"));
			}
			// Sorted so the check does not depend on the shadow's order; string order puts "1001",
			// "1002" before "2", "3".
			Collections.sort(opened);
			assertEquals(service.getName(), Arrays.asList("1001", "1002", "2", "3"), opened);
		}
	}

	@Test
	public void splashAndBoardForwardAPushToItsScreen() {
		// the app is not running: the splash shows its ad, then the board opens the pushed flight
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, flight(SplashScreen.class, "departure", "1104")).setup().get();
		// imgClose appears once the splash shows its ad; clicking it moves on to the board, which
		// must carry the push forward.
		waitFor(() -> splash.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE);
		splash.findViewById(R.id.imgClose).performClick();
		FlightinfoActivity board = Robolectric.buildActivity(FlightinfoActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The board starts the detail asynchronously, so the started intent is polled into next.
		waitFor(() -> (next = shadowOf(board).getNextStartedActivity()) != null);
		assertEquals(FlightinfoDetailDeparturesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1104", next.getStringExtra("fid"));
		assertEquals("pnh", next.getStringExtra("aprt"));

		// the app is running: a highlight goes at once to its screen, which shows the pushed image and opens its page
		String page = "http://api.flightboard.example/api_v01/lounge.php";
		Intent highlight = new Intent(app, SplashScreen.class).putExtra("isFromPush", true).putExtra("type", "highlight").putExtra("msg", "Hello")
				.putExtra("id", "2").putExtra("title", "Lounge").putExtra("url", page).putExtra("image", "http://api.flightboard.example/api_v01/images/highlight-2.png");
		SplashScreen splash2 = Robolectric.buildActivity(SplashScreen.class, highlight).setup().get();
		// The splash finishes at once and hands the push on to HighlightActivity.
		assertTrue(splash2.isFinishing());
		HighlightActivity h = Robolectric.buildActivity(HighlightActivity.class, shadowOf(splash2).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ImageView) h.findViewById(R.id.img)).getDrawable() != null);
		h.findViewById(R.id.img).performClick();
		assertEquals(page, shadowOf(h).getNextStartedActivity().getStringExtra(BrowserActivity.BROWSER_URL));

		// the board, started by a push, hands an ad on whole to the ad screen and closes
		FlightinfoActivity board2 = Robolectric.buildActivity(FlightinfoActivity.class, highlight.setClass(app, FlightinfoActivity.class).putExtra("type", "advertisement")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		next = shadowOf(board2).getNextStartedActivity();
		assertEquals(PubActivity.class.getName(), next.getComponent().getClassName());
		// MessagePush reads the forwarded intent's url, showing the push extras reached
		// PubActivity unchanged.
		assertEquals(page, new GCMIntentService.MessagePush(next).getUrl());
		assertTrue(board2.isFinishing());
	}

	@Test
	public void detailFromPushShowsServerErrorAndRetriesWhenOffline() {
		// Unknown fid 9999: the detail must show the server's error text as a toast and finish.
		FlightinfoDetailArrivalsActivity unknown = Robolectric.buildActivity(FlightinfoDetailArrivalsActivity.class, flight(FlightinfoDetailArrivalsActivity.class, "arrival", "9999")).setup().get();
		waitFor(unknown::isFinishing);
		assertEquals("Flight not found: arrival 9999 at pnh", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network and no proxy, the departure detail must show layNoNet.
		shadowOf(cm).setActiveNetworkInfo(null);
		FlightBoardServer.clearProxy();
		FlightinfoDetailDeparturesActivity d = Robolectric.buildActivity(FlightinfoDetailDeparturesActivity.class, flight(FlightinfoDetailDeparturesActivity.class, "departure", "1104")).setup().get();
		waitFor(() -> d.findViewById(R.id.layNoNet).getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(online);
		// The network and proxy come back before the retry button, the second child of layNoNet,
		// is clicked.
		server.useAsProxy();
		((ViewGroup) d.findViewById(R.id.layNoNet)).getChildAt(1).performClick();
		waitFor(() -> d.findViewById(R.id.layContant).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.layNoNet).getVisibility());
		// The retry fetched the flight again by its fid.
		assertTrue(server.requests().contains("GET http://api.flightboard.example/flight/getflight.php?airport=pnh&type=departure&fid=1104"));
	}
}
