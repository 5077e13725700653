/*
 * Application subclass that prepares process-wide resources when the app starts. onCreate
 * initialises fonts and the Constan values, then builds one Volley request queue and an image
 * loader that shares it. attachBaseContext installs MultiDex before onCreate runs, and onTerminate
 * clears the stored isApplicationStarted flag.
 */
package com.ralnevo.airportsproduction;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.android.volley.BitmapLruCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalsanex.MyApplication;
import com.dalsanex.MySessionStore;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MyApplicationAirports extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initFont(this);
        Constan.init();
        mRequestQueue = Volley.newRequestQueue(this);
        // The bitmap cache is created with a limit of 5 * 1024 * 1024 = 5,242,880, and every image
        // fetched through mImageLoader is sent over mRequestQueue.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(5 * 1024 * 1024));
    }

    public ImageLoader mImageLoader;

    /**
     * Global request queue for Volley
     */
    public RequestQueue mRequestQueue;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded when onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Images shown with these options are cached in memory and on disc and fade in over 900 ms.
     */
    protected DisplayImageOptions.Builder mOptionBuilder = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .displayer(new FadeInBitmapDisplayer(900));

    @Override
    public void onTerminate() {
        super.onTerminate();
        MySessionStore.setBoolean("isApplicationStarted", false, this);
    }

}
