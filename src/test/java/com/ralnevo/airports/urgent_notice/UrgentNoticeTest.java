/*
 * Robolectric tests of urgent notices. The board's banner and its notice list both start
 * UrgentNoticeDetailActivity with the notice id. The detail puts the notice's content into a
 * WebView through loadDataWithBaseURL. board() builds the board as the splash does and sets
 * noNeedToShowPubOnResume, so no ad intent comes before the intents under test. detail() and
 * loaded() build a detail and wait until its WebView has got data.
 */
package com.ralnevo.airports.urgent_notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.MySessionStore;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UrgentNoticeTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	// the board as the splash opens it (url extra, no ad on this first resume)
	private FlightinfoActivity board() {
		// Without this flag the first resume would start PubActivity, and that would be the next
		// started activity instead of the notice detail.
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app);
		return Robolectric.buildActivity(FlightinfoActivity.class, new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup().get();
	}

	// the detail built from the intent the app started; its web view once the notice is loaded
	private WebView detail(Intent started) {
		return loaded(Robolectric.buildActivity(UrgentNoticeDetailActivity.class, started).setup().get());
	}

	// the notice's page as given (text in any language, with % or #), not read as an encoded URL
	private static WebView loaded(UrgentNoticeDetailActivity d) {
		WebView web = d.findViewById(R.id.webView);
		// The detail fills its WebView later, so this waits until loadDataWithBaseURL has been
		// called at least once.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	@Test
	public void bannerAndListOpenTheNoticeDetail() {
		FlightinfoActivity board = board();
		TextView banner = board.findViewById(R.id.tvUrgent);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("Heavy rain: expect delays", banner.getText().toString());
		banner.performClick();
		Intent started = shadowOf(board).getNextStartedActivity();
		// The banner carries the first notice, id "1", as a string extra.
		assertEquals("1", started.getStringExtra(UrgentNoticeDetailActivity.KEY_ID));
		ActivityController<UrgentNoticeDetailActivity> c = Robolectric.buildActivity(UrgentNoticeDetailActivity.class, started).setup();
		assertTrue(shadowOf(loaded(c.get())).getLastLoadDataWithBaseURL().data.startsWith("Monsoon storms over Phnom Penh"));
		// recreate() rebuilds the activity as a rotation does; the new instance must load the same
		// notice again from its intent.
		c.recreate(); // turned: the same notice again
		assertTrue(shadowOf(loaded(c.get())).getLastLoadDataWithBaseURL().data.startsWith("Monsoon storms over Phnom Penh"));

		board.onClickBtnUrgentNotice(banner);
		// Three notices from the server; waiting on the count also waits until the list fragment's
		// view exists.
		waitFor(() -> board.findViewById(R.id.listView) != null && ((ListView) board.findViewById(R.id.listView)).getCount() == 3);
		ListView list = board.findViewById(R.id.listView);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("New check-in hall at Siem Reap", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// Row 1 is built fresh from the adapter, then clicked with position 1 and id 1.
		list.performItemClick(row, 1, 1);
		// Mixed English and Khmer text checks that non-ASCII content reaches the WebView
		// unchanged.
		assertTrue(shadowOf(detail(shadowOf(board).getNextStartedActivity())).getLastLoadDataWithBaseURL().data.contains("Hall B. ចុះឈ្មោះនៅសាល B។"));
	}

	@Test
	public void unknownNoticeShowsServerMessageAndServerDownEmptiesList() {
		Intent i = new Intent(app, UrgentNoticeDetailActivity.class).putExtra(UrgentNoticeDetailActivity.KEY_ID, "99");
		WebView web = detail(i);
		// The server's error message is loaded as the page content itself.
		assertEquals("Unknown notice id: 99", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// a link that no installed app opens is left alone
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+85523890890"));

		// With the server stopped the list load fails, so tvNoData must show and the list must be
		// hidden.
		server.stop();
		FlightinfoActivity board = board();
		board.onClickBtnUrgentNotice(null);
		waitFor(() -> board.findViewById(R.id.tvNoData) != null && board.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, board.findViewById(R.id.listView).getVisibility());
	}
}
