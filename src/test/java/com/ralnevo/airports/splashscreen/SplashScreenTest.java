package com.ralnevo.airports.splashscreen;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;


import com.ralnevo.airportsproduction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launcherShowsSplashLayout() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.ralnevo.airportsproduction");
		assertNotNull(launch);
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		SplashScreen splash = (SplashScreen) Robolectric.buildActivity(cls.asSubclass(SplashScreen.class), launch).setup().get();
		assertNotNull(splash.findViewById(com.dalsanex.sdk.R.id.___vf));
		assertNotNull(splash.findViewById(R.id.imgClose));
	}
}
