/*
 * Robolectric tests of the My alerts screen. follow() sets up followed flights by calling the
 * server's push-registration URL directly. It can also store the returned reg id in MySessionStore
 * under FlightDetailTest.key(f), as a detail screen does. openMyAlerts switches the board's
 * content frame to MyAlertFragment and waits for its progress layout to go away. The tests then
 * check list order, the detail of a tapped row, and the empty and offline layouts. closeBoard runs
 * after each test to release the board opened through FlightDetailTest.
 */
package com.ralnevo.airports.myalert;

import static com.ralnevo.airports.flightinfo.detail.FlightDetailTest.flights;
import static com.ralnevo.airports.flightinfo.detail.FlightDetailTest.key;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.google.gson.JsonParser;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.FlightInfos;
import com.ralnevo.airports.flightinfo.detail.FlightDetailTest;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.server.FlightBoardServer;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyAlertTest extends ServerTestBase {
	final Context app = RuntimeEnvironment.getApplication();

	@After
	public void closeBoard() {
		FlightDetailTest.closeBoard();
	}

	// this device follows the flight on the server; keepOnDevice: its reg id is stored as the detail stores it
	void follow(FlightInfos f, boolean keepOnDevice) {
		// REGISTRATION_PUSH is filled with flight id, airport, direction, device id and an empty
		// last argument; when keepOnDevice is true the reply must be a JSON object with a string
		// reg_id, or parsing throws and the test fails here.
		String reply = MyTool.readDataFromUrl(String.format(Constan.REGISTRATION_PUSH, f.getId(), f.getAirport(), f.getDirection(), MyTool.getDeviceId(app), ""));
		if (keepOnDevice)
			MySessionStore.setString(key(f), JsonParser.parseString(reply).getAsJsonObject().get("reg_id").getAsString(), app);
	}

	static MyAlertFragment openMyAlerts(FlightinfoActivity board) {
		// null stands for the clicked view, so the handler must not read it.
		board.onClickBtnMyAlert(null);
		// Waits for both the fragment and its view, since the fragment can be in the manager
		// before onCreateView has run.
		waitFor(() -> board.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAlertFragment
				&& board.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
		MyAlertFragment f = (MyAlertFragment) board.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// layPgb going GONE marks the end of loading; reading the adapter earlier could see an
		// empty list.
		waitFor(() -> f.getView().findViewById(R.id.layPgb).getVisibility() == View.GONE);
		return f;
	}

	@Test
	public void myAlertsListTheFollowedUnfinishedFlightsByTimeAndOpenTheirDetail() throws Exception {
		Map<String, FlightInfos> pnh = flights(Constan.URL_PHNOM_PENH), rep = flights(Constan.URL_SIEM_REAP);
		follow(pnh.get("1005"), true);
		follow(pnh.get("1104"), true);
		// Followed on the server only; with no reg id stored on the device it must not appear in
		// the list.
		follow(pnh.get("1004"), false);
		follow(rep.get("2104"), true);
		follow(rep.get("2003"), true);

		FlightinfoActivity board = FlightDetailTest.openBoard();
		ListView list = openMyAlerts(board).getView().findViewById(R.id.list);
		List<String> ids = new ArrayList<>();
		for (FlightInfos f : ((FlightInfoMyAlertAdapter) list.getAdapter()).getData())
			ids.add(f.getId());
		// Of the four flights stored on the device (1005, 1104, 2104, 2003), three remain, ordered
		// by time across both airports; the test name ties leaving out 2104 to it being finished.
		assertEquals(Arrays.asList("2003", "1104", "1005"), ids);

		// Row 1 is 1104, a departure, so the departures detail must open.
		Activity detail = FlightDetailTest.tapRow(board, list, 1);
		assertEquals(FlightinfoDetailDeparturesActivity.class, detail.getClass());
		assertEquals(Arrays.asList("TR 607"), FlightDetailTest.texts(detail, R.id.vfCode));
		// vfRegister shows child 1 because 1104's reg id is stored on the device.
		assertEquals(1, ((ViewFlipper) detail.findViewById(R.id.vfRegister)).getDisplayedChild());
	}

	@Test
	public void myAlertsShowTheEmptyViewOrTheNoNetworkView() {
		FlightinfoActivity board = FlightDetailTest.openBoard();
		View empty = openMyAlerts(board).getView();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layEmptyList).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.layNoNet).getVisibility());

		// Leaving My alerts first means reopening builds a fresh fragment that loads again, this
		// time offline.
		board.onClickBtnFlightInfo(null);
		waitFor(() -> !(board.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAlertFragment));
		// With no active network and no proxy, the next load must show layNoNet rather than
		// layEmptyList.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FlightBoardServer.clearProxy();
		View offline = openMyAlerts(board).getView();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.layNoNet).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.layEmptyList).getVisibility());
	}
}
