package com.ralnevo.airports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralnevo.airports.flightinfo.FlightInfoFragmentArrivals;
import com.ralnevo.airports.flightinfo.FlightInfoFragmentDepartures;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

// The start command (README "## Start"): with the web-service stand-in running, launches the manifest's launcher
// activity and plays the host: runs the main looper with real time, starts each activity the app starts, finishes the
// ones the app finishes; then prints the flight board the app shows and saves a screenshot of it in target/.
// Not a test: surefire's default includes do not match it; run it with `mvn -B test -Dtest=AppLauncher`.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ServerTestBase {

	@Test
	public void start() throws Exception {
		// Resolves the launcher activity from the manifest, as the home screen would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnevo.airportsproduction");
		ActivityController<? extends Activity> current = launch(launch);
		System.out.println("Started " + current.get().getClass().getSimpleName());
		// This id lives in the sdk library's resources, so it comes from that library's R class.
		ViewFlipper vf = (ViewFlipper) current.get().findViewById(com.dalsanex.sdk.R.id.___vf);
		// Waits until the flipper shows its second child.
		waitFor(() -> vf.getDisplayedChild() == 1);
		System.out.println("Splash shows the ad");
		// the host: follow the activities the app starts until the flight board is up
		while (!(current.get() instanceof FlightinfoActivity)) {
			ActivityController<? extends Activity> from = current;
			// from is an effectively final copy of current, because the lambda cannot capture a
			// variable that is reassigned.
			waitFor(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
			// An intent without an explicit component would fail in launch, which reads
			// getComponent().
			current = launch(shadowOf(from.get()).getNextStartedActivity());
			System.out.println("Started " + current.get().getClass().getSimpleName());
			// Activities that did not call finish stay created behind the new one, as on a device.
			if (from.get().isFinishing())
				from.pause().stop().destroy();
		}
		FlightinfoActivity board = (FlightinfoActivity) current.get();
		// Ready when both tabs have list views, arrivals has rows, and the small progress bar is
		// gone. Departures may still be empty.
		waitFor(() -> list(board, FlightInfoFragmentArrivals.class) != null && list(board, FlightInfoFragmentDepartures.class) != null
				&& list(board, FlightInfoFragmentArrivals.class).getAdapter().getCount() > 0
				&& board.findViewById(R.id.pgbSmall).getVisibility() == View.GONE);

		System.out.println("\n" + text(board.findViewById(R.id.tvAirport)) + "    " + text(board.findViewById(R.id.tvLastUpdate)));
		print(board, board.getString(R.string.arrivals), FlightInfoFragmentArrivals.class);
		print(board, board.getString(R.string.departures), FlightInfoFragmentDepartures.class);

		View root = board.getWindow().getDecorView();
		// The NATIVE graphics mode on the class is what makes draw produce real pixels. setup()
		// has already laid out the decor view, so it has a size.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		// The relative path resolves against Maven's working directory, which is the module root.
		File png = new File("target", "flightboard.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// compress returns false on failure, and the assertion then stops the run.
			assertTrue(bm.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("\nScreenshot: " + png.getAbsolutePath());
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and makes the window visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static ListView list(FragmentActivity board, Class<? extends Fragment> tab) {
		// The tabs are children of the fragment in content_frame, so the search goes through its
		// child manager. A tab whose view is not created yet counts as absent.
		for (Fragment f : board.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) // the board's tabs
			if (tab.isInstance(f) && f.getView() != null)
				return (ListView) f.getView().findViewById(R.id.list);
		return null;
	}

	// each row as the tab's ListView builds it: code(s), city, date, time, remark
	private static void print(FragmentActivity board, String title, Class<? extends Fragment> tab) {
		ListView list = list(board, tab);
		System.out.println("\n" + title + " (" + list.getAdapter().getCount() + ")");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a new row each time, so every printed row shows index i.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(String.format("  %-28s %-20s %-12s %-6s %s", text(row.findViewById(R.id.vfCode)),
					text(row.findViewById(R.id.vfDesc)), text(row.findViewById(R.id.tvDate)),
					text(row.findViewById(R.id.tvTime)), text(row.findViewById(R.id.tvRemark))));
		}
	}

	private static String text(View v) {
		// Other views are taken to be ViewGroups, such as a flipper, whose children are joined
		// with " / " recursively. Any other view type throws ClassCastException.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().replace('\n', ' ');
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(i > 0 ? " / " : "").append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
