/*
 * Robolectric tests that push registration ids reach the flight-board server from ServerTestBase,
 * through the GCM intent service and splash screen, and through the flight board only while
 * notifications are on; each polls the server's recorded tokens and requests with waitFor.
 */
package com.ralnevo.airportsproduction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.dalsanex.MyTool;
import com.ralnevo.airports.ServerTestBase;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.splashscreen.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenTest extends ServerTestBase {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationTokenFromGcmReachesTheServer() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1");
		// The GCMBaseIntentService stub stores the id in its preferences, then calls onRegistered.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		waitFor(() -> server.tokens().size() == 1);
		assertEquals("gcm-token-1", server.tokens().get(MyTool.getDeviceId(app)));

		// the splash's push registration sends this device and its token
		Robolectric.buildActivity(SplashScreen.class).get().registerPushNotification();
		// This is matched against the full URL the server records, so the empty fid, airport and
		// ftype must appear exactly.
		waitFor(() -> server.requests().contains("GET http://service.example/flight/register-android.php?fid=&airport=&ftype=&devid="
				+ MyTool.getDeviceId(app) + "&token=gcm-token-1"));
	}

	@Test
	public void boardSendsTheTokenOnlyWhileNotificationsAreOn() {
		// GcmHelper finds no Play services here (the host's answer, with its dialog) and turns notifications on
		FlightinfoActivity board = Robolectric.buildActivity(FlightinfoActivity.class).setup().get();
		GcmHelper.setIsNotify(board, false);
		board.onReceiverRegistrationId("token-off");
		GcmHelper.setIsNotify(board, true);
		board.onReceiverRegistrationId("token-on");
		waitFor(() -> server.tokens().size() == 1);
		assertEquals("token-on", server.tokens().get(MyTool.getDeviceId(app)));
		// The server keeps only the latest token per device, so counting requests is what shows
		// token-off was never sent.
		assertEquals(1, server.requests().stream().filter(r -> r.contains("register-token-android")).count());
	}
}
