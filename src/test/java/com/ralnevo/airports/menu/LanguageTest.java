/*
 * Robolectric tests of the language switch on the flight board. Each test starts
 * FlightinfoActivity, waits for its arrivals list to fill, and flips the Khmer or English radio
 * button. It then compares the visible text of the menu, the tabs, the first arrival row and the
 * arrival detail with expected strings. Screen text is flattened by texts(), so assertions match
 * ordered runs such as "A|B|". The choice is kept under the session key "isKh", which the second
 * test sets before the board starts to check that Khmer holds on the next start.
 */
package com.ralnevo.airports.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsanex.MySessionStore;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends ServerTestBase {
	/**
	 * Application context shared by every MySessionStore read and write below.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	// the first pnh arrival: K6 107 from Siem Reap, ARRIVED
	final String todayKh = new SimpleDateFormat("dd-MMMM-yyyy", new Locale("km", "KM")).format(new Date());

	/**
	 * Depth-first flattening: a TextView yields its text plus "|", a ViewGroup joins its
	 * children's results in child order, and any other view yields "". E.g. a row with TextViews
	 * "K6 107" and "06:40" gives "K6 107|06:40|".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/**
	 * Starts at the decor view, so menu, header, tabs and list all land in one string in view-tree
	 * order.
	 */
	static String screen(FlightinfoActivity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The board's first arrival row, as its list draws it. */
	static String firstArrival(FlightinfoActivity a) {
		ListView list = a.findViewById(R.id.list);
		// Row 0 is built fresh from the adapter with no recycled view, so it does not depend on
		// the list having been laid out; an empty adapter gives "" instead of throwing.
		return list.getAdapter().getCount() == 0 ? "" : texts(list.getAdapter().getView(0, null, list));
	}

	/** The board, once its first load has come. */
	FlightinfoActivity boardLoaded() {
		// setup() runs create, start and resume, but the list data comes later, so this waits
		// until the list exists and holds at least one row.
		FlightinfoActivity a = Robolectric.buildActivity(FlightinfoActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getCount() > 0);
		return a;
	}

	@Test
	public void khmerRadioShowsMenuBoardAndDetailInKhmer() {
		FlightinfoActivity a = boardLoaded();
		a.findViewById(R.id.radKhmer).performClick();
		waitFor(() -> screen(a).contains("ព័ត៌មានជើងហោះហើរ|ការជូនដំណឹងរបស់ខ្ញុំ|")); // menu: flight info, my alerts
		assertTrue(MySessionStore.getBoolean("isKh", app));
		waitFor(() -> screen(a).contains("|មកដល់|ចេញដំណើរ|")); // tabs: arrivals, departures
		assertTrue(screen(a).contains("ភ្នំពេញ|")); // airport
		// Row fields in order: flight code, origin, date, scheduled time, status.
		assertEquals("K6 107|សៀមរាប|" + todayKh + "|06:40|បានមកដល់|", firstArrival(a));

		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric does not launch the detail itself; the intent the row tap started is taken
		// from the shadow and used to build it.
		FlightinfoDetailArrivalsActivity d = Robolectric.buildActivity(FlightinfoDetailArrivalsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		String detail = texts(d.findViewById(R.id.layContant));
		// The detail puts date and time in one field joined by a space, unlike the row's two
		// fields; the detail text is the assertion message so a failure shows it.
		assertTrue(detail, detail.startsWith("K6 107|សៀមរាប|" + todayKh + " 06:40|បានមកដល់|"));
	}

	@Test
	public void khmerIsKeptForTheNextStartAndEnglishRadioSwitchesBack() {
		// Set before the activity exists, like a choice saved by an earlier run.
		MySessionStore.setBoolean("isKh", true, app);
		FlightinfoActivity a = boardLoaded();
		assertTrue(screen(a).contains("ព័ត៌មានជើងហោះហើរ|ការជូនដំណឹងរបស់ខ្ញុំ|"));
		assertTrue(firstArrival(a).endsWith("|បានមកដល់|"));
		assertTrue(((RadioButton) a.findViewById(R.id.radKhmer)).isChecked());

		a.findViewById(R.id.radEnglish).performClick();
		// Both the menu and the tabs must switch before the stored flag and the row are checked.
		waitFor(() -> screen(a).contains("Flight info|My alerts|") && screen(a).contains("|Arrivals|Departures|"));
		assertFalse(MySessionStore.getBoolean("isKh", app));
		assertTrue(((RadioButton) a.findViewById(R.id.radEnglish)).isChecked());
		assertEquals("K6 107|Siem Reap|" + new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()) + "|06:40|Arrived|", firstArrival(a));
	}
}
