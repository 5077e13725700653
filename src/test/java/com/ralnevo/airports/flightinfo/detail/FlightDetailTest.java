/*
 * Robolectric tests of the arrival and departure detail screens, opened three ways: tapping a row
 * of a board opened by openBoard, handing a flight to the static setFlightInfos before building
 * the screen, or a push intent naming type, flight id and airport. flights reads the same board
 * data the app reads, so a test can pick a flight by its id. Following is checked on both sides:
 * the follows the test server records and the value MySessionStore keeps under the flight's key.
 * openBoard and closeBoard share the static opened field, and @After restores the default locale
 * and closes any board left open.
 */
package com.ralnevo.airports.flightinfo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentArrivals;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentDepartures;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.FlightInfos;
import com.ralnevo.airports.myalert.FlightInfoMyAlertAdapter;
import com.ralnevo.airports.server.FlightBoardServer.Follow;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlightDetailTest extends ServerTestBase {
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * read when the test instance is built and restored after the test
	 */
	final Locale locale = Locale.getDefault();

	@After
	public void resetLanguage() {
		Locale.setDefault(locale);
		closeBoard();
	}

	/**
	 * static so the static helpers can reach it; null when no board is open
	 */
	static ActivityController<FlightinfoActivity> opened;

	// pausing the board stops its reload thread, which would otherwise wake up in a later test
	public static void closeBoard() {
		// the static flag is reset so the pause below stops the reload thread
		FlightinfoActivity.isNoNeedToStopLoadData = false;
		if (opened != null)
			opened.pause().stop().destroy();
		// null after closing, so a second call does nothing
		opened = null;
	}

	// the board of the first airport, once its tab lists have been filled from the server
	public static FlightinfoActivity openBoard() {
		// built with no intent extras
		opened = Robolectric.buildActivity(FlightinfoActivity.class).setup();
		FlightinfoActivity board = opened.get();
		// both tab lists must exist and hold rows; list returns null until a tab has its view,
		// hence the null checks before getCount
		waitFor(() -> list(board, FlightInfoFragmentArrivals.class) != null && list(board, FlightInfoFragmentDepartures.class) != null && list(board, FlightInfoFragmentArrivals.class).getCount() > 0 && list(board, FlightInfoFragmentDepartures.class).getCount() > 0);
		return board;
	}

	static ListView list(FlightinfoActivity board, Class<? extends Fragment> tab) {
		// the tabs are child fragments of whatever fragment fills content_frame; a tab whose view
		// is not created yet is skipped
		for (Fragment f : board.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) // the board's tabs
			if (tab.isInstance(f) && f.getView() != null)
				return f.getView().findViewById(R.id.list);
		return null;
	}

	/**
	 * index of the first row whose id equals fid; an id not in the list runs past its end and
	 * throws from get
	 */
	static int position(ListView l, String fid) {
		List<FlightInfos> rows = ((FlightInfoMyAlertAdapter) l.getAdapter()).getData();
		int pos = 0;
		while (!rows.get(pos).getId().equals(fid))
			pos++;
		return pos;
	}

	// taps the row as the user does and builds the activity it starts
	public static Activity tapRow(Activity host, ListView l, int pos) throws Exception {
		// the row view is built fresh from the adapter and passed with the position as both
		// position and id, so the list's item click handler runs as for a user tap
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		Intent in = shadowOf(host).getNextStartedActivity();
		// the started screen is built from that same intent, so it sees the extras the board put
		// in
		return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
	}

	// the airport's flights by id, as the app reads them from the server
	public static Map<String, FlightInfos> flights(String url) {
		// arrivals go in first and departures after, so an id found in both keeps the departure
		FlightinfoJsonRespondFromDalsanex board = FlightinfoJsonRespondFromDalsanex.newInstant(url);
		Map<String, FlightInfos> m = new HashMap<>();
		for (FlightInfos f : board.getResults().getArrival())
			m.put(f.getId(), f);
		for (FlightInfos f : board.getResults().getDeparture())
			m.put(f.getId(), f);
		return m;
	}

	public static String key(FlightInfos f) {
		// any direction other than "arrival" uses the departures key
		return f.getDirection().equals("arrival") ? FlightinfoDetailArrivalsActivity.getKeyOfFlight(f) : FlightinfoDetailDeparturesActivity.getKeyOfFlight(f);
	}

	/**
	 * the screen is built with no intent, so the flight reaches it only through the static setter
	 * called first
	 */
	static Activity detail(FlightInfos f) {
		if (f.getDirection().equals("arrival")) {
			FlightinfoDetailArrivalsActivity.setFlightInfos(f);
			return Robolectric.buildActivity(FlightinfoDetailArrivalsActivity.class).setup().get();
		}
		FlightinfoDetailDeparturesActivity.setFlightInfos(f);
		return Robolectric.buildActivity(FlightinfoDetailDeparturesActivity.class).setup().get();
	}

	/**
	 * every child of the flipper is read as a TextView, in child order
	 */
	public static List<String> texts(Activity a, int flipperId) {
		ViewGroup g = a.findViewById(flipperId);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++)
			l.add(((TextView) g.getChildAt(i)).getText().toString());
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int remarkColour(Activity a) {
		return ((TextView) a.findViewById(R.id.tvRemark)).getCurrentTextColor();
	}

	/**
	 * today's date as day, English month abbreviation and year, then the time, the form the detail
	 * uses for its time
	 */
	static String today(String time) {
		return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()) + " " + time;
	}

	/**
	 * the share goes out as a chooser wrapping a send intent; both are checked and the shared text
	 * is returned
	 */
	static String shared(Activity detail) {
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void boardRowOpensTheDetailOfItsFlight() throws Exception {
		FlightinfoActivity board = openBoard();
		ListView arrivals = list(board, FlightInfoFragmentArrivals.class);
		// arrival 1003 is VN 921, with its code-shares K6 9921 and AF 7311 after its own code
		Activity detail = tapRow(board, arrivals, position(arrivals, "1003"));
		assertEquals(Arrays.asList("VN 921", "K6 9921", "AF 7311"), texts(detail, R.id.vfCode));
		assertEquals(Arrays.asList("Ho Chi Minh"), texts(detail, R.id.vfDesc));
		assertEquals(today("10:05"), text(detail, R.id.tvTime));
		assertEquals("Cancelled", text(detail, R.id.tvRemark));
		assertEquals(app.getColor(R.color.text_color_canceled), ((TextView) detail.findViewById(R.id.tvRemark)).getCurrentTextColor());
	}

	@Test
	public void followAndUnfollowFromTheDetailMarkTheBoardRow() throws Exception {
		// the stored registration id is what the follow request carries as its token
		MySessionStore.setString("registration_id", "token-7", app);
		FlightinfoActivity board = openBoard();
		ListView arrivals = list(board, FlightInfoFragmentArrivals.class);
		int pos = position(arrivals, "1004");
		Activity detail = tapRow(board, arrivals, pos);
		ViewFlipper button = detail.findViewById(R.id.vfRegister);
		View alertOn = detail.findViewById(R.id.vAnim);
		// the flipper shows child 0 while the flight is not followed and child 1 once the server
		// has taken the follow
		button.getCurrentView().performClick();
		waitFor(() -> button.getDisplayedChild() == 1);
		// the follows the server keeps for this device; this test made only one
		Follow f = server.follows(MyTool.getDeviceId(app)).get(0);
		assertEquals(Arrays.asList("pnh", "arrival", "1004", "token-7"), Arrays.asList(f.airport(), f.type(), f.fid(), f.token()));
		// the detail keeps its flight in the static flightInfos_, so the key is derived from the
		// same object the screen uses
		String key = FlightinfoDetailArrivalsActivity.getKeyOfFlight(FlightinfoDetailArrivalsActivity.flightInfos_);
		assertEquals(f.regId(), MySessionStore.getString(key, app));
		assertEquals(View.VISIBLE, alertOn.getVisibility());

		// the detail's result code and intent are delivered to the board as the result of the
		// detail screen, as returning from it would
		shadowOf(board).receiveResult(new Intent(board, FlightinfoDetailArrivalsActivity.class), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		View row = arrivals.getAdapter().getView(pos, null, arrivals);
		// the board's row for flight 1004 now shows the alarm mark
		assertEquals(View.VISIBLE, row.findViewById(R.id.imAlarm).getVisibility());

		button.getCurrentView().performClick();
		waitFor(() -> button.getDisplayedChild() == 0);
		// unfollowing removes the server's follow and blanks the stored id, and the alert view
		// hides afterwards
		assertTrue(server.follows().isEmpty());
		assertEquals("", MySessionStore.getString(key, app));
		waitFor(() -> alertOn.getVisibility() == View.GONE);
	}

	@Test
	public void shareSendsTheTemplateOfTheFlightFilledIn() throws Exception {
		FlightinfoActivity board = openBoard();
		((ViewGroup) board.findViewById(R.id.indicator)).getChildAt(1).performClick();
		// the tap on indicator child 1 above moved the board to its departures tab before this
		// list is read
		ListView departures = list(board, FlightInfoFragmentDepartures.class);
		FlightinfoDetailDeparturesActivity detail = (FlightinfoDetailDeparturesActivity) tapRow(board, departures, position(departures, "1105"));
		detail.onClickBtnShare(null);
		assertEquals("Flight MU 5036 to Shanghai is boarding at Phnom Penh International Airport, leaving on " + today("15:50") + ".", shared(detail));
	}

	@Test
	public void remarkWordAndColourFollowTheRemarkAndTheLanguage() {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH);
		// departure 1101 shows "Take off" in the arrived colour, and arrival 1005 puts its
		// estimated time under the word
		Activity takeOff = detail(pnh.get("1101"));
		assertEquals("Take off", text(takeOff, R.id.tvRemark));
		assertEquals(app.getColor(R.color.text_color_arrived), remarkColour(takeOff));
		Activity estimated = detail(pnh.get("1005"));
		assertEquals("Estimated\n14:40", text(estimated, R.id.tvRemark));
		assertEquals(app.getColor(R.color.text_color_estimated), remarkColour(estimated));
		Activity none = detail(pnh.get("1007"));
		assertEquals("", text(none, R.id.tvRemark));
		// a flight with no remark shows an empty remark and both of its cities, one per flipper
		// child
		assertEquals(Arrays.asList("Seoul", "Ho Chi Minh"), texts(none, R.id.vfDesc));

		// the isKh flag and the language change together make the remark and the city come from
		// the Khmer texts
		MySessionStore.setBoolean("isKh", true, app);
		MyTool.changeLenguage("kh", app);
		Activity kh = detail(pnh.get("1104"));
		assertEquals("ប្ដូរម៉ោង\n15:20", text(kh, R.id.tvRemark));
		assertEquals(Arrays.asList("សិង្ហបុរី"), texts(kh, R.id.vfDesc));
	}

	@Test
	public void finishedFlightsOfferNoButtonAndLoseTheirAlert() {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH);
		for (String fid : new String[] { "1001", "1103" }) {
			// any non-empty stored value makes a flight count as followed, as the 1106 check below
			// shows
			MySessionStore.setString(key(pnh.get(fid)), "R9", app);
			Activity d = detail(pnh.get(fid));
			// the fid is the assert message, so a failure names the flight
			assertEquals(fid, View.GONE, d.findViewById(R.id.layBtnRegUnReg).getVisibility());
			assertEquals(fid, "", MySessionStore.getString(key(pnh.get(fid)), app));
		}
		// 1106 has not finished, so its stored follow shows as followed with the alert view on
		MySessionStore.setString(key(pnh.get("1106")), "R9", app);
		Activity followed = detail(pnh.get("1106"));
		assertEquals(View.VISIBLE, followed.findViewById(R.id.layBtnRegUnReg).getVisibility());
		assertEquals(1, ((ViewFlipper) followed.findViewById(R.id.vfRegister)).getDisplayedChild());
		assertEquals(View.VISIBLE, followed.findViewById(R.id.vAnim).getVisibility());
	}

	@Test
	public void followKeepsAKeyPerDirectionAndShowsServerErrors() throws Exception {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH);
		// a departure screen for 1104, opened without any board
		Activity dep = detail(pnh.get("1104"));
		ViewFlipper depButton = dep.findViewById(R.id.vfRegister);
		depButton.getCurrentView().performClick();
		waitFor(() -> depButton.getDisplayedChild() == 1);
		Follow f = server.follows().get(0);
		assertEquals(Arrays.asList("pnh", "departure", "1104"), Arrays.asList(f.airport(), f.type(), f.fid()));
		// the departure's key holds the registration id the server returned
		assertEquals(f.regId(), MySessionStore.getString(FlightinfoDetailDeparturesActivity.getKeyOfFlight(pnh.get("1104")), app));
		// the board opened below must still mark no arrival row with this value stored under
		// arrival 1002's key
		MySessionStore.setString(FlightinfoDetailArrivalsActivity.getKeyOfFlight(pnh.get("1002")), "R9", app);

		FlightinfoActivity board = openBoard();
		ListView departures = list(board, FlightInfoFragmentDepartures.class), arrivals = list(board, FlightInfoFragmentArrivals.class);
		// only the followed departure row shows the alarm; every other row's mark is INVISIBLE
		for (int i = 0; i < departures.getCount(); i++)
			assertEquals(i == position(departures, "1104") ? View.VISIBLE : View.INVISIBLE,
					departures.getAdapter().getView(i, null, departures).findViewById(R.id.imAlarm).getVisibility());
		for (int i = 0; i < arrivals.getCount(); i++)
			assertEquals(View.INVISIBLE, arrivals.getAdapter().getView(i, null, arrivals).findViewById(R.id.imAlarm).getVisibility());

		// the departure screen built before the board is still used for unfollowing
		depButton.getCurrentView().performClick();
		waitFor(() -> depButton.getDisplayedChild() == 0);
		assertTrue(server.follows().isEmpty());
		assertEquals("", MySessionStore.getString(FlightinfoDetailDeparturesActivity.getKeyOfFlight(pnh.get("1104")), app));

		// stored airport 3 is Preah Sihanouk, code kos, while flight 1006 belongs to Phnom Penh,
		// so the follow is sent for kos and refused
		MySessionStore.setInt("airport_selected", 3, app);
		Activity arr = detail(pnh.get("1006"));
		ViewFlipper arrButton = arr.findViewById(R.id.vfRegister);
		arrButton.getCurrentView().performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Flight not found: arrival 1006 at kos", ShadowToast.getTextOfLatestToast());
		// a refused follow leaves the button on child 0 and stores no id
		assertEquals(0, arrButton.getDisplayedChild());
		assertEquals("", MySessionStore.getString(FlightinfoDetailArrivalsActivity.getKeyOfFlight(pnh.get("1006")), app));
	}

	@Test
	public void detailKeepsItsFlightWhenRecreated() {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH);
		FlightinfoDetailArrivalsActivity.setFlightInfos(pnh.get("1004"));
		// recreate rebuilds the screen, which still shows the flight set before the first build
		Activity arr = Robolectric.buildActivity(FlightinfoDetailArrivalsActivity.class).setup().recreate().get();
		assertEquals(Arrays.asList("TR 606"), texts(arr, R.id.vfCode));
		FlightinfoDetailDeparturesActivity.setFlightInfos(pnh.get("1104"));
		Activity dep = Robolectric.buildActivity(FlightinfoDetailDeparturesActivity.class).setup().recreate().get();
		assertEquals(Arrays.asList("TR 607"), texts(dep, R.id.vfCode));
	}

	@Test
	public void pushedFlightIsFollowedAtItsOwnAirport() {
		// the selected airport stays Phnom Penh; the pushed flights are at Siem Reap
		for (String[] p : new String[][] { { "arrival", "2004" }, { "departure", "2103" } }) {
			Class<? extends Activity> screen = p[0].equals("arrival") ? FlightinfoDetailArrivalsActivity.class : FlightinfoDetailDeparturesActivity.class;
			// the push names its own direction, flight id and airport, rep, which differs from the
			// stored selection
			Activity d = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("isFromPush", true).putExtra("type", p[0])
					.putExtra("msg", "Hello").putExtra("fid", p[1]).putExtra("aprt", "rep")).setup().get();
			// the content layout shows once the pushed flight has been fetched
			waitFor(() -> d.findViewById(R.id.layContant).getVisibility() == View.VISIBLE);
			((ViewFlipper) d.findViewById(R.id.vfRegister)).getCurrentView().performClick();
			// the small progress hides when the follow request has finished
			waitFor(() -> d.findViewById(R.id.layPgbSmall).getVisibility() == View.GONE);
		}
		List<String> follows = new ArrayList<>();
		for (Follow f : server.follows())
			follows.add(f.airport() + " " + f.type() + " " + f.fid());
		// both follows went to rep, in the order they were made
		assertEquals(Arrays.asList("rep arrival 2004", "rep departure 2103"), follows);
	}

	@Test
	public void shareTemplateFollowsDirectionAndRemark() {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH);
		FlightinfoDetailArrivalsActivity arr = (FlightinfoDetailArrivalsActivity) detail(pnh.get("1007"));
		arr.onClickBtnShare(null);
		// several codes or cities are joined with a backslash
		assertEquals("Flight KE 689\\DL 7869 from Seoul\\Ho Chi Minh arrives at Phnom Penh International Airport on " + today("19:45") + ".", shared(arr));

		// the stored page index is set to 1 before a cancelled departure is shared, which is
		// worded "is cancelled"
		MySessionStore.setInt("currentPageIndex", 1, app);
		FlightinfoDetailDeparturesActivity cancelled = (FlightinfoDetailDeparturesActivity) detail(pnh.get("1103"));
		cancelled.onClickBtnShare(null);
		assertEquals("Flight VN 920\\K6 9920 to Ho Chi Minh from Phnom Penh International Airport on " + today("11:35") + " is cancelled.", shared(cancelled));
		// with the stored airport set to 2 the text names Siem Reap International Airport
		MySessionStore.setInt("airport_selected", 2, app);
		FlightinfoDetailDeparturesActivity rep = (FlightinfoDetailDeparturesActivity) detail(flights(Constan.URL_SIEM_REAP).get("2105"));
		rep.onClickBtnShare(null);
		assertEquals("Flight MI 617\\SQ 5617 to Singapore\\Kuala Lumpur leaves Siem Reap International Airport on " + today("19:20") + ".", shared(rep));
	}
}
