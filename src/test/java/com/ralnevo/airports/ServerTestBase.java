package com.ralnevo.airports;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevo.airports.flightinfo.FlightInfoFragmentArrivals;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentDepartures;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.server.FlightBoardServer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Starts the web-service stand-in with the JVM's HTTP proxy pointing at it, resets the board's static state, and lets the main looper and real
// time run (for the app's threads, AsyncTasks and Volley) until what a test waits for has happened.
public abstract class ServerTestBase {
	protected FlightBoardServer server;

	@Before
	public void startServer() throws Exception {
		// A new server starts before every test, so no test sees another's server state.
		server = FlightBoardServer.startAsProxy();
		// the board's static state outlives a test's activities
		FlightinfoActivity.isNoNeedToStopLoadData = false;
		FlightInfoFragmentArrivals.clearState();
		FlightInfoFragmentDepartures.clearState();
	}

	@After
	public void stopServer() throws ReflectiveOperationException {
		server.stop();
		// Restores direct connections for the JVM after each test.
		FlightBoardServer.clearProxy();
		// boards a test leaves open end their reload threads, whose answers would otherwise reach a later test
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("FlightinfoActivity$LoadDataThread")) {
				// isCanRun is private to the thread class, so it is set by reflection. Matching
				// the class by name avoids needing access to the nested class.
				Field canRun = t.getClass().getDeclaredField("isCanRun");
				canRun.setAccessible(true);
				canRun.setBoolean(t, false);
			}
	}

	/**
	 * Polls for up to 15 s real time. Each round runs 100 ms of main-looper time, then sleeps 50
	 * ms so background threads can progress. A condition that is already true returns at once.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
