/*
 * Robolectric tests of the services highlights: the board activity switches its content to a pager
 * of server highlights, each page's image loaded through Volley into the application's image
 * loader. Tests wait for the current page's bitmap, then check page count, title, cache, indicator
 * width, the browser a tap opens, and recreation. Others cover leaving services before the answer,
 * HighlightActivity showing the stored ad, and the no-network layout with its reload. board() must
 * run before anything reads controller.
 */
package com.ralnevo.airports.flightinfo.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.BrowserActivity;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentV2;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.server.FlightBoardServer;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.MyApplicationAirports;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HighlightTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<FlightinfoActivity> controller;

	// the board as the splash opens it
	private FlightinfoActivity board() {
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app);
		// the url extra and the flag open the board as the splash does, without the ad screen on
		// resume
		controller = Robolectric.buildActivity(FlightinfoActivity.class, new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup();
		return controller.get();
	}

	// then the menu's "services"
	private FlightinfoActivity services() {
		FlightinfoActivity board = board();
		board.onClickBtnService(null);
		// idling runs the fragment switch, so the pager exists on return
		shadowOf(board.getMainLooper()).idle();
		return board;
	}

	// the image view of the pager's current page
	private static ImageView pageImage(ViewPager pager) {
		// the pager child at the current item's index, which is 0 for the first page
		return pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.img);
	}

	// the current page's image has arrived through Volley
	private static boolean imageLoaded(ViewPager pager) {
		// a placeholder or missing drawable fails the check; only a BitmapDrawable holding a
		// bitmap counts
		return pager.getChildCount() > 0 && pageImage(pager).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pageImage(pager).getDrawable()).getBitmap() != null;
	}

	@Test
	public void pagesShowServerHighlightsAndTapOpensBrowser() {
		FlightinfoActivity board = services();
		ViewPager pager = board.findViewById(R.id.pager);
		waitFor(() -> imageLoaded(pager));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Duty Free Shopping", ((TextView) pager.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		assertEquals(480, ((BitmapDrawable) pageImage(pager).getDrawable()).getBitmap().getWidth());
		// the first page's image URL is in the loader's cache, looked up with 0 width and height
		// limits
		assertTrue(((MyApplicationAirports) app).mImageLoader.isCached("http://api.flightboard.example/api_v01/images/highlight-1.png", 0, 0));
		View indicator = board.findViewById(R.id.indicator);
		indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float dp = app.getResources().getDisplayMetrics().density;
		// the indicator is measured unconstrained; its width is its padding plus three 16 dp dots
		// and two 6 dp gaps, 60 dp, which is 90 px at density 1.5
		assertEquals((int) (indicator.getPaddingLeft() + indicator.getPaddingRight() + (3 * 16 + 2 * 6) * dp), indicator.getMeasuredWidth());

		pageImage(pager).performClick();
		Intent browser = shadowOf(board).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertTrue(browser.getStringExtra(BrowserActivity.BROWSER_URL).endsWith("/api_v01/duty-free.php"));
		// the tap sets the flag, so coming back from the browser does not start the ad screen
		assertTrue(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));

		// turned, the board comes back with its own page and keeps no highlight page
		controller.recreate();
		// after recreate the board shows its own page again and no HighlightFragmentItem is left
		// among its fragments
		shadowOf(board.getMainLooper()).idle();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			assertFalse(f instanceof HighlightFragmentItem);
	}

	@Test
	public void servicesLeftBeforeTheirHighlightsArriveDoNotCrash() throws InterruptedException {
		FlightinfoActivity board = board();
		board.onClickBtnService(null);
		// flight info is chosen again before the highlights answer arrives
		board.onClickBtnFlightInfo(null);
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("get-highlight.php")));
		// half a second lets the highlights answer come in after services were left, and idle then
		// runs its callbacks
		Thread.sleep(500);
		shadowOf(board.getMainLooper()).idle();
		// the content frame still holds the board fragment
		assertTrue(board.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FlightInfoFragmentV2);
	}

	@Test
	public void highlightScreenOpenedWithoutPushShowsTheStoredAd() {
		// the ad answer read from the server is stored where the screen reads it when not opened
		// from a push
		MySessionStore.setString("pubJsonRespond", MyTool.readDataFromUrl(Constan.URL_PUB_SPASHSCREEN), app);
		HighlightActivity h = Robolectric.buildActivity(HighlightActivity.class).setup().get();
		waitFor(() -> ((ImageView) h.findViewById(R.id.img)).getDrawable() != null);
		h.findViewById(R.id.img).performClick();
		assertTrue(shadowOf(h).getNextStartedActivity().getStringExtra(BrowserActivity.BROWSER_URL).endsWith("/api_v01/angkor-air.php"));

		// an error answer leaves no ad: the screen shows its no-network layout and a tap starts
		// nothing
		MySessionStore.setString("pubJsonRespond", "{\"is_error\":true,\"message\":\"No ad\"}", app);
		HighlightActivity none = Robolectric.buildActivity(HighlightActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.layNoNet).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.img).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void offlineShowsNoNetUntilReloadAndTapNeedsNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FlightBoardServer.clearProxy();
		FlightinfoActivity board = services();
		// the no-network layout is looked up next to the pager, inside the services page, not the
		// board's own
		View layNoNet = ((View) board.findViewById(R.id.pager).getParent()).findViewById(R.id.layNoNet);
		assertEquals(View.VISIBLE, layNoNet.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(net);
		server.useAsProxy();
		// the page's own reload button is used once network and proxy are back
		layNoNet.findViewById(R.id.btnReload).performClick();
		ViewPager pager = board.findViewById(R.id.pager);
		waitFor(() -> imageLoaded(pager));
		assertEquals(View.GONE, layNoNet.getVisibility());

		// with the network gone again, tapping the image shows the internet_require toast
		shadowOf(cm).setActiveNetworkInfo(null);
		pageImage(pager).performClick();
		assertEquals(app.getString(R.string.internet_require), ShadowToast.getTextOfLatestToast());
	}
}
