/*
 * Robolectric test that the header's menu button toggles the sliding menu and that each menu entry
 * replaces content_frame with its screen. Entries are found by their visible label with withText
 * and clicked. The main looper is then idled so the fragment transaction runs. The result is
 * checked either by the fragment class in content_frame or by the URL a BrowserFragment's WebView
 * last loaded.
 */
package com.ralnevo.airports.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.BrowserFragment;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentV2;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.highlight.HighlightFragmentList;
import com.ralnevo.airports.myalert.MyAlertFragment;
import com.ralnevo.airports.urgent_notice.UrgentNoticeFragment;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTestBase {
	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly; it
	 * returns null when none matches, so the caller's performClick then throws and the test fails
	 * with that label missing.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void menuButtonTogglesTheMenuAndEachEntryOpensItsScreen() {
		FlightinfoActivity a = Robolectric.buildActivity(FlightinfoActivity.class).setup().get();
		// Reached by position, not id: the first child of the first child of vfHeader.
		View menuButton = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.vfHeader)).getChildAt(0)).getChildAt(0);
		View menu = a.findViewById(R.id.menu_frame);
		menuButton.performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		menuButton.performClick();
		assertFalse(a.getSlidingMenu().isMenuShowing());

		String api = "http://api.flightapp.example/api_v01/";
		// Pairs of menu label and expected result. A Class means a native fragment must be shown,
		// and a String means a BrowserFragment must have loaded that URL.
		Object[][] entries = { { "My alerts", MyAlertFragment.class }, { "Urgent notices", UrgentNoticeFragment.class },
				{ "Services", HighlightFragmentList.class }, { "Shop, dine and relax", api + "shop-dine-relax.php?airport=pnh" },
				{ "Information", api + "information.php" }, { "About", api + "about.php" },
				{ "Disclaimer", "file:///android_asset/staticpage/disclaimer.html" }, { "Contact support", api + "contact.php" },
				{ "Developer", "http://www.appstudio.example/" }, { "Flight info", FlightInfoFragmentV2.class } };
		for (Object[] e : entries) {
			// The menu is reopened on each pass, because choosing an entry must close it (checked
			// just below).
			menuButton.performClick();
			withText(menu, (String) e[0]).performClick();
			// Fragment commits are posted to the main looper; without idling, content_frame would
			// still hold the previous fragment.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse((String) e[0], a.getSlidingMenu().isMenuShowing());
			Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Dispatch on the second element's type; a WebView entry casts the shown fragment to
			// BrowserFragment and fails with ClassCastException if a native fragment is shown
			// instead.
			if (e[1] instanceof Class)
				assertEquals(e[1], shown.getClass());
			else
				assertEquals(e[1], shadowOf((WebView) ((BrowserFragment) shown).getView().findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}
}
