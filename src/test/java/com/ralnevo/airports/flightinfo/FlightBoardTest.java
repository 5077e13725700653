/*
 * Robolectric tests that open the flight board activity against the local test server from
 * ServerTestBase, wait with waitFor until its lists fill, then click views and check what each
 * tab's adapter holds, which views show and how many requests reached the server. openBoard must
 * run first, since every other helper reads the activity it stores in act; board, ad and codes
 * then walk from that activity to the board fragment, its tab and the tab's rows. proxy puts a
 * second HttpServer in front of the test server to edit or delay board answers. @Before resets a
 * static flag of the board fragment, and @After drains the main looper, then tears down the
 * activity and the proxy.
 */
package com.ralnevo.airports.flightinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.dalsanex.MySessionStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.myalert.FlightInfoMyAlertAdapter;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.server.FlightBoardServer;
import com.ralnevo.airportsproduction.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class FlightBoardTest extends ServerTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * set by openBoard; a test that destroys the activity itself sets it back to null so teardown
	 * does not destroy it a second time
	 */
	private ActivityController<FlightinfoActivity> controller;
	private FlightinfoActivity act;
	/**
	 * only set by proxy, and stopped in teardown so its port and threads do not outlive the test
	 */
	private HttpServer proxy;

	@Before
	public void resetStatics() {
		// a static field outlives the test that set it, so each test starts with the flag false
		FlightInfoFragmentV2.isNoNet = false;
	}

	@After
	public void closeBoard() throws InterruptedException { // onPause stops the board's load thread
		Thread.sleep(100); // the search bar's 50 ms timers post to this board, not to the next test's
		// runs the tasks posted to the main looper before the activity is torn down, so none of
		// them runs against a later test
		shadowOf(Looper.getMainLooper()).idle();
		// null when the test never opened the board or already destroyed it
		if (controller != null)
			controller.pause().stop().destroy();
		if (proxy != null)
			proxy.stop(0);
	}

	// the app's HTTP goes through a proxy to the server: board answers pass through `edit`, those of urls with `slow` come a second late
	private void proxy(String slow, Consumer<JsonObject> edit) throws IOException {
		// port 0 lets the system pick a free port, which is read back below for the proxy property
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// a cached pool runs each request on its own thread, so one delayed answer does not hold
		// back the others
		proxy.setExecutor(Executors.newCachedThreadPool());
		proxy.createContext("/", ex -> {
			String url = ex.getRequestURI().toString();
			// a proxied request carries the whole URL in its request line, so the proxy fetches
			// that URL again through the test server, used as an HTTP proxy on its own port, and
			// reads the full body
			byte[] b = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()))).getInputStream().readAllBytes();
			// only board answers are parsed and passed to edit; any other answer goes through byte
			// for byte
			if (url.contains("getflight.php")) {
				JsonObject o = JsonParser.parseString(new String(b, "UTF-8")).getAsJsonObject();
				edit.accept(o);
				// the edited object is serialised again, so the length sent below is that of the
				// edited body
				b = o.toString().getBytes("UTF-8");
			}
			try {
				// the delay comes after the fetch, so a late answer holds the data the server had
				// when it was asked; a null slow delays nothing
				Thread.sleep(slow != null && url.contains(slow) ? 1000 : 0);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		proxy.start();
		// only the port property is changed, which points the JVM's HTTP proxy setting at this
		// server from now on
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
	}

	// the board as the splash opens it, once it shows the flights
	private void openBoard(int arrivals) {
		// with the flag set and the url extra given, the activity starts as it does from the
		// splash, without the ad screen on resume
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app);
		controller = Robolectric.buildActivity(FlightinfoActivity.class, new Intent(app, FlightinfoActivity.class).putExtra("url", "")).setup();
		act = controller.get();
		// both the arrivals count and a visible search button are needed, so the load and the
		// header are done before the test goes on
		waitFor(() -> codes(true).size() == arrivals && act.btnSearch.getVisibility() == View.VISIBLE);
	}

	/**
	 * the first board fragment among the activity's fragments, or null while none is attached, for
	 * example after the menu switched to another screen
	 */
	private FlightInfoFragmentV2 board() {
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (f instanceof FlightInfoFragmentV2)
				return (FlightInfoFragmentV2) f;
		return null;
	}

	/**
	 * each step may be null while waitFor polls before the tabs exist, so the chain answers null
	 * instead of throwing
	 */
	private FlightInfoMyAlertAdapter ad(boolean arrivals) {
		FlightInfoFragmentV2 b = board();
		Object tab = b == null ? null : arrivals ? b.flightArrivals : b.flightDepartures;
		return tab == null ? null : arrivals ? b.flightArrivals.ad : b.flightDepartures.ad;
	}

	/**
	 * ad is looked up again at each step, so the list reflects the adapter in place now; with no
	 * adapter it is empty. A row with airline code K6 and flight number 107 becomes "K6 107".
	 */
	private List<String> codes(boolean arrivals) {
		List<String> l = new ArrayList<>();
		for (int i = 0; ad(arrivals) != null && i < ad(arrivals).getCount(); i++)
			l.add(ad(arrivals).getData().get(i).getAirline_code() + " " + ad(arrivals).getData().get(i).getFlight_number());
		return l;
	}

	/**
	 * counts the requests the test server logged for one airport; for example "pnh" matches every
	 * URL holding getflight.php?airport=pnh
	 */
	private long requests(String airport) {
		return server.requests().stream().filter(r -> r.contains("getflight.php?airport=" + airport)).count();
	}

	/**
	 * the tests read the lists straight after this call without waiting, so the filter shows up on
	 * the text change itself
	 */
	private void search(String text) {
		((TextView) act.findViewById(R.id.tvSearch)).setText(text);
	}

	@Test
	public void boardListsBothTabsOfPhnomPenhAndRefreshReloads() {
		openBoard(8);
		assertEquals("Phnom Penh", ((TextView) act.findViewById(R.id.tvAirport)).getText().toString());
		int[] at = new int[2];
		act.findViewById(R.id.layBarRefresh).getLocationInWindow(at);
		// the bar's top in the window equals the action bar's height
		assertEquals(act.getActionBar().getHeight(), at[1]); // the airport bar shows below the header
		assertTrue(((TextView) act.findViewById(R.id.tvLastUpdate)).getText().toString().startsWith("Updated today at "));
		assertEquals(Arrays.asList("K6 107", "TG 580", "VN 921", "TR 606", "MU 5035", "AK 542", "KE 689", "CZ 323"), codes(true));
		assertEquals("QV 901", codes(false).get(7));
		assertEquals(1, requests("pnh"));

		act.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> requests("pnh") == 2);
		shadowOf(Looper.getMainLooper()).idle(); // the reload has started
		View progress = act.findViewById(R.id.pgbSmall);
		// a hidden progress bar marks the end of the reload; the departures tab then has its 8
		// rows again
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(8, codes(false).size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnRefresh).getVisibility());
	}

	@Test
	public void airportPopupSwitchesToPreahSihanoukAndReloads() {
		openBoard(8);
		act.findViewById(R.id.tvAirport).performClick();
		// the quick action list opened by tapping the airport name is the application's latest
		// popup
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(com.dalsanex.quickaction.R.id.tracks);
		assertEquals(2, items.getChildCount()); // Phnom Penh, Preah Sihanouk
		View sihanouk = items.getChildAt(1);
		assertEquals("Preah Sihanouk", ((TextView) sihanouk.findViewById(com.dalsanex.quickaction.R.id.tv_title)).getText().toString());
		sihanouk.performClick();
		// choosing an item closes the popup and sets the airport name before any of its data comes
		assertFalse(popup.isShowing());
		assertEquals("Preah Sihanouk", ((TextView) act.findViewById(R.id.tvAirport)).getText().toString());
		// Preah Sihanouk has three arrivals, so this waits for its load
		waitFor(() -> codes(true).size() == 3);
		assertEquals(Arrays.asList("K6 221", "FD 640", "MU 741"), codes(true));
		assertEquals(1, requests("kos"));
		// the choice is stored as the index 3, the value emptyTabVersusNoNetworkVersusServerDown
		// stores to open that airport directly
		assertEquals(3, MySessionStore.getInt("airport_selected", app));
	}

	@Test
	public void searchByAirlineCodeFiltersBothTabsClearAndBackRestore() {
		openBoard(8);
		act.btnSearch.performClick();
		assertTrue(act.isSearch);
		// child 1 of the header flipper is the search bar, child 0 the airport bar
		assertEquals(1, ((ViewFlipper) act.findViewById(R.id.vfHeader)).getDisplayedChild());
		search("K6"); // own code or code-share
		assertEquals(Arrays.asList("K6 107", "VN 921"), codes(true));
		assertEquals(Arrays.asList("K6 106", "VN 920"), codes(false));
		// clearing the text leaves search mode on, so the empty query lists nothing rather than
		// every flight
		act.onClickBtnSearchDelete(null);
		assertEquals("", ((TextView) act.findViewById(R.id.tvSearch)).getText().toString());
		assertEquals(0, codes(true).size() + codes(false).size());
		search("seoul");
		assertEquals(Arrays.asList("KE 689"), codes(true));
		// back leaves search mode; the full lists come back asynchronously, hence the wait
		act.onBackPressed();
		assertFalse(act.isSearch);
		waitFor(() -> codes(true).size() == 8 && codes(false).size() == 8);
		assertEquals(0, ((ViewFlipper) act.findViewById(R.id.vfHeader)).getDisplayedChild());
	}

	@Test
	public void searchMatchesCodeFlightNumberAndCityWordPrefixes() {
		openBoard(8);
		act.btnSearch.performClick();
		// each call replaces the whole query, so the cases below do not add up
		search("58"); // flight number prefix
		assertEquals(Arrays.asList("TG 580"), codes(true));
		assertEquals(Arrays.asList("TG 581"), codes(false));
		search("458"); // code-share flight number
		assertEquals(Arrays.asList("TG 580"), codes(true));
		search("pg"); // code-share airline, any case
		assertEquals(Arrays.asList("TG 581"), codes(false));
		search("lumpur"); // a later word of the city
		assertEquals(Arrays.asList("AK 542"), codes(true));
		search("Ho"); // first or second stop-over
		assertEquals(Arrays.asList("VN 921", "KE 689"), codes(true));
		search("k6 siem"); // every word must match
		assertEquals(Arrays.asList("K6 107"), codes(true));
		assertEquals(Arrays.asList("K6 106"), codes(false));
		search("xyz");
		assertEquals(0, codes(true).size());
		search("   "); // blank: nothing listed, no "no flights" view
		assertEquals(0, codes(true).size());
		assertEquals(View.GONE, board().flightArrivals.layEmpty.getVisibility());
	}

	@Test
	public void remarkWordAndColour() {
		openBoard(8);
		// the first column is the row index in the arrivals tab; the colour is a resource id kept
		// as text, and null skips the colour check for the row with no remark
		String[][] expected = { // row: remark text, colour
				{ "0", "Arrived", "" + R.color.text_color_arrived },
				{ "2", "Cancelled", "" + R.color.text_color_canceled },
				{ "3", "Delayed\n14:10", "" + R.color.text_color_estimated },
				{ "6", "", null } };
		for (String[] e : expected) {
			TextView remark = row(true, Integer.parseInt(e[0]));
			assertEquals(e[1], remark.getText().toString());
			// colours are compared as resolved values, not as resource ids
			if (e[2] != null)
				assertEquals(act.getResources().getColor(Integer.parseInt(e[2])), remark.getCurrentTextColor());
		}
		// the first departures row reads "Take off" in the same colour as "Arrived"
		TextView takeOff = row(false, 0);
		assertEquals("Take off", takeOff.getText().toString());
		assertEquals(act.getResources().getColor(R.color.text_color_arrived), takeOff.getCurrentTextColor());
	}

	/**
	 * builds a fresh row view from the adapter, with no view to recycle, and returns its remark
	 * TextView
	 */
	private TextView row(boolean arrivals, int i) {
		FlightInfoFragmentArrivals a = board().flightArrivals;
		FlightInfoFragmentDepartures d = board().flightDepartures;
		View row = arrivals ? a.ad.getView(i, null, a.list) : d.ad.getView(i, null, d.list);
		return (TextView) row.findViewById(R.id.tvRemark);
	}

	@Test
	public void emptyTabVersusNoNetworkVersusServerDown() throws Exception {
		MySessionStore.setInt("airport_selected", 3, app); // Preah Sihanouk: no departures
		openBoard(3);
		// the same two view objects are checked after each of the reloads below
		View noNet = act.findViewById(R.id.layNoNet), pager = act.findViewById(R.id.pager);
		// the empty view shows only on the tab that has no flights
		assertEquals(View.VISIBLE, board().flightDepartures.layEmpty.getVisibility());
		assertEquals(View.GONE, board().flightArrivals.layEmpty.getVisibility());
		assertEquals(View.GONE, noNet.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// with no active network the refresh finds none: the pager hides, the no-network layout
		// shows and no toast comes
		shadowOf(cm).setActiveNetworkInfo(null);
		FlightBoardServer.clearProxy();
		act.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> noNet.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pager.getVisibility());
		// the update time is blanked while the no-network layout shows
		assertEquals("", ((TextView) act.findViewById(R.id.tvLastUpdate)).getText().toString());
		assertNull(ShadowToast.getLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// the network is back but the server is stopped, so the reload fails with a toast and the
		// no-network layout stays
		server.useAsProxy().stop();
		act.findViewById(R.id.btnReload).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, noNet.getVisibility());

		// the new server goes into the shared field, so requests and teardown use it
		server = FlightBoardServer.startAsProxy();
		act.findViewById(R.id.btnReload).performClick();
		waitFor(() -> pager.getVisibility() == View.VISIBLE && noNet.getVisibility() == View.GONE);
		assertEquals(3, codes(true).size());
	}

	@Test
	public void boardWithoutDeparturesListsArrivalsAndSearches() throws Exception {
		// the board answer loses its departures array on the way through the proxy
		proxy(null, o -> o.getAsJsonObject("results").remove("departure"));
		openBoard(8);
		act.btnSearch.performClick();
		search("K6");
		assertEquals(Arrays.asList("K6 107", "VN 921"), codes(true));
		// the missing departures leave that tab empty while the search still filters arrivals
		assertEquals(0, codes(false).size());
	}

	@Test
	public void searchTypedAfterAFailedReloadDoesNotCrash() {
		openBoard(8);
		act.btnSearch.performClick();
		server.stop();
		// the full pause to resume cycle reloads the board, and the stopped server makes that
		// reload fail with a toast
		controller.pause().stop().restart().start().resume(); // back to the board while the server is down
		waitFor(() -> ShadowToast.getLatestToast() != null);
		search("K6");
		// typing into search after the failure keeps the no-network layout up
		assertEquals(View.VISIBLE, act.findViewById(R.id.layNoNet).getVisibility());
	}

	@Test
	public void airportSwitchedDuringAnOlderLoadKeepsTheNewAirportsData() throws Exception {
		openBoard(8);
		// the proxy is installed after the first load, so only the refresh and later Phnom Penh
		// requests are a second late
		proxy("pnh", o -> { });
		act.findViewById(R.id.btnRefresh).performClick(); // Phnom Penh comes a second late
		switchToPreahSihanouk();
		// 1.5 s outlasts the one second delay, so the late Phnom Penh answer has come in by now
		Thread.sleep(1500);
		act.btnSearch.performClick();
		search("K6");
		// only Preah Sihanouk's K6 221 is listed; Phnom Penh's K6 107 would be there if the late
		// answer had replaced the newer data
		assertEquals(Arrays.asList("K6 221"), codes(true));
	}

	@Test
	public void airportSwitchedWhileAnOlderLoadFoundNoNetworkShowsTheNewAirport() throws Exception {
		openBoard(8);
		reloadFindingNoNetwork();
		switchToPreahSihanouk();
		// two seconds after the switch is 2.5 s after the refresh, past the moment the older load
		// tells of no network
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		// the late no-network outcome of the older load must not hide the new airport's pager
		assertEquals(View.VISIBLE, act.findViewById(R.id.pager).getVisibility());
	}

	@Test
	public void boardLeftWhileAnOlderLoadFoundNoNetworkDoesNotCrash() throws Exception {
		openBoard(8);
		reloadFindingNoNetwork();
		act.onClickBtnDisclaimer(null); // menu: disclaimer, the board's fragment is gone
		Thread.sleep(2000);
		// the test passes when the posted tasks run without throwing
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a reload that finds no network, which it tells of 2 s later; the network is back half a second after
	private void reloadFindingNoNetwork() throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		act.findViewById(R.id.btnRefresh).performClick();
		Thread.sleep(500);
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	/**
	 * item 1 of the airport popup is Preah Sihanouk; waiting for its three arrivals makes the
	 * switch complete on return
	 */
	private void switchToPreahSihanouk() {
		act.findViewById(R.id.tvAirport).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.dalsanex.quickaction.R.id.tracks);
		items.getChildAt(1).performClick();
		waitFor(() -> codes(true).size() == 3);
	}

	@Test
	public void boardStartedWithoutExtrasShowsTheAdOnResume() {
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, app); // as a detail or push screen leaves it
		// built with no intent extras, unlike openBoard
		controller = Robolectric.buildActivity(FlightinfoActivity.class).setup();
		// setup clears the flag that the line above set
		assertFalse(MySessionStore.getBoolean("noNeedToShowPubOnResume", app));
		controller.pause().stop().restart().start().resume();
		// the next resume starts the ad screen
		assertEquals(PubActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void destroyedBoardStopsItsReloadThread() {
		openBoard(8);
		act.setNoNeedToStopLoadData(true); // a row was tapped: pausing keeps the reload
		controller.pause().stop().destroy();
		// null so teardown does not destroy the activity again
		controller = null;
		// destroy leaves the field null even though pause kept the thread
		assertNull(act.loadDataThread);
	}

	@Test
	public void boardShownAgainHasOneSetOfTabs() {
		openBoard(8);
		Fragment first = board();
		act.onClickBtnMyAlert(null); // menu: my alerts, then flight info
		act.onClickBtnFlightInfo(null);
		// the wait needs a new board fragment instance and its eight arrivals
		waitFor(() -> board() != first && codes(true).size() == 8);
		List<Fragment> tabs = new ArrayList<>(act.getSupportFragmentManager().getFragments());
		// tabs may sit in the activity's manager or in the board's child manager, so both are
		// gathered
		tabs.addAll(board().getChildFragmentManager().getFragments());
		tabs.removeIf(f -> !(f instanceof FlightInfoFragmentArrivals || f instanceof FlightInfoFragmentDepartures));
		// two tabs in all: the first board's tabs are not kept next to the new ones
		assertEquals(2, tabs.size());
	}
}
