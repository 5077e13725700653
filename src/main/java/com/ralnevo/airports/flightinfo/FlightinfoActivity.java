/*
 * Hosts a sliding side menu and a content frame that swaps between the flight board, alert, urgent
 * notice, highlight list and browser screens, and keeps the board fed by a polling thread.
 * LoadDataThread fetches the feed for the airport id stored under "airport_selected", stores the
 * latest response in an activity field and hands it to the board fragment on the UI thread. Search
 * mode flips the header, hides the refresh bar and filters the board against that cached response.
 * startLoadData stops the previous thread before starting a new one. Push messages carried by the
 * launch intent are routed to detail activities, and GCM registration ids are posted to the server
 * by an AsyncTask.
 */
package com.ralnevo.airports.flightinfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.ralnevo.airports.api.BaseAPI;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity.ExpandCollapseAnimation;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.flightinfo.highlight.HighlightActivity;
import com.ralnevo.airports.flightinfo.highlight.HighlightFragment;
import com.ralnevo.airports.flightinfo.highlight.HighlightFragmentList;
import com.ralnevo.airports.menu.MenuFragment;
import com.ralnevo.airports.myalert.MyAlertFragment;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;
import com.ralnevo.airports.urgent_notice.UrgentNoticeFragment;
import com.ralnevo.airports.view.MyTextViewKhmer;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.GcmHelper;
import com.ralnevo.airportsproduction.OnReceiverRegistrationIdListner;
import com.ralnevo.airportsproduction.R;
import com.google.android.gcm.GCMRegistrar;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.dalsanex.quickaction.ActionItem;
import com.dalsanex.quickaction.QuickAction;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FlightinfoActivity extends SlidingFragmentActivity implements OnReceiverRegistrationIdListner
{
	Context context;
	/**
	 * PP, SR and SH are the quick-action ids and also the values saved under "airport_selected".
	 * Both loaders treat an unset value of 0 like PP.
	 */
	public static final int PP = 1;
	public static final int SH = 3;
	public static final int SR = 2;
	ActionItem PPact;
	ActionItem SRact;
	ActionItem SHact;
	ImageView imgPub;

	QuickAction quickAction;
	View btnSearch;
	GcmHelper  gcmHelper;

	private Fragment currentFragment;
	/**
	 * While this is true, the polling thread sleeps instead of fetching. The urgent notice and my
	 * alert buttons set it; the flight info button clears it.
	 */
	boolean						isMyAlert	= false;

	
	/**
	 * Holds the thread started by startLoadData. stopLoadData only flags the old thread and drops
	 * this reference, so an old thread can still be finishing its current step.
	 */
	LoadDataThread				loadDataThread;
	Timer						timer, timerShowPub;
	/**
	 * True while the header shows the search field. The loader skips fetches, and back press
	 * leaves search before doing anything else.
	 */
	boolean isSearch;
	ViewFlipper					vfHeader;

	private final int PUB_SLEEP_TIME         = 3000 + 1000;

	EditText					tvSearch;

	/**
	 * Always the board fragment. Other screens only replace currentFragment, so the loader's UI
	 * callbacks keep targeting this instance even while another screen is shown.
	 */
	private FlightInfoFragmentV2			fragment;
	/**
	 * Latest response published by a still-running loader. It stays null until the first fetch,
	 * and search and board recreation read it.
	 */
	FlightinfoJsonRespondFromDalsanex	flightinfoJsonRespondFromDalsanex;
	/**
	 * Static flag set when back press closes the app from the board.
	 */
	public static boolean		isFinitiveFinished;
	/**
	 * Static flag. When true, onPause keeps polling, and onRestart consumes it once without
	 * restarting the loader.
	 */
	public static boolean		isNoNeedToStopLoadData;
	/**
	 * Set in onCreate when the intent carries a non-empty "url". onResume consumes it so the pub
	 * screen stays suppressed for that resume.
	 */
	private boolean 			isHaveUrl = false;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final Boolean isKh=MySessionStore.getBoolean("isKh", this);
		context = this;
		try {
			// With a push type present and "noNeedToClose" false, the activity only forwards the
			// message and finishes before any layout is built. Otherwise it builds normally and
			// forwards after 1500 ms from a Timer thread, which is why startActivityFromPush posts
			// to the UI thread.
			boolean noNeedToClose = getIntent().getBooleanExtra("noNeedToClose", false);
		        final GCMIntentService.MessagePush msg = new GCMIntentService.MessagePush(getIntent());
			if ( msg.getType() != null && msg.getType().trim().length() > 0 ) {
			    if (!noNeedToClose) {
				startActivityFromPush(msg);
				finish();
				return;
			    } else {
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
					    startActivityFromPush(msg);
					}
				}, 1500);
			    }
			}
		} catch( Exception e) {
		    e.printStackTrace();
		}
		// The locale must be switched before setContentView so the layout inflates with Khmer
		// strings.
		if(isKh)
		{
			MyTool.changeLenguage("kh", this);
			Constan.init();
		}
		
		setContentView(R.layout.activity_flightinfo);
		
		// Without a menu_frame in the layout, the menu becomes the swipeable behind view and the
		// custom action bar is installed. With one, the menu is already on screen, so a blank
		// behind view is set and sliding is turned off.
		if(findViewById(R.id.menu_frame)==null){
			setBehindContentView(R.layout.menu_slide);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            setActionBar();
		}
		else{
			// add a dummy view
	        View v = new View(this);
	        setBehindContentView(v);
	        getSlidingMenu().setSlidingEnabled(false);
	        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		
        // The board is both the tracked screen and the fragment kept for loader callbacks.
        currentFragment = fragment = FlightInfoFragmentV2.newInstance(this);
        imgPub = (ImageView) findViewById(R.id.imgPub);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.content_frame, fragment);
        t.commit();
		
        // Both branches end up with a menu_frame, either in the main layout or in the behind view,
        // so the menu fragment can always be placed.
        getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new MenuFragment())
		.commit();
        
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        initAirport();

		MyTool._log(new Exception());
        // Polling starts right away; the first loop turn calls onStartLoad on the board.
        startLoadData();
        
        try
		{
			// A missing extras bundle or missing "url" throws and is silently ignored. A non-empty
			// url opens the browser and marks isHaveUrl for onResume.
			final String url = getIntent().getExtras().getString("url");
			if ( url.length() > 0 ) {
			    isHaveUrl = true;
			    runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HighlightFragment.openBrowser(FlightinfoActivity.this, url);
						MyTool.dismissProgressDialog();
					}
				});
			}
		} catch (Exception e)
		{

		}
        
        btnSearch = findViewById(R.id.btnSearch);
		vfHeader = (ViewFlipper) findViewById(R.id.vfHeader);
		tvSearch = (EditText) findViewById(R.id.tvSearch);
		tvSearch.setTypeface(MyTextViewKhmer.getFontKh(this));
		// Shows the keyboard when the search field gains focus and hides it when focus leaves.
		tvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					InputMethodManager mgr = (InputMethodManager) FlightinfoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(tvSearch, InputMethodManager.SHOW_IMPLICIT);
				}
				else
				{
					InputMethodManager imm = (InputMethodManager) FlightinfoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
				}
			}
		});
		// Returning true for the Done key consumes the action after hiding the keyboard; any other
		// action returns false so the default handling runs.
		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager mgr = (InputMethodManager) FlightinfoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);
					searchDone("");
					
					return true;
				}
				return false;
			}
		});

		// Filters the board live on every edit; empty text is passed to search as null.
		tvSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.toString().length() == 0)
					search(null);
				else
					search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		
		// The activity serves as both context and listener, so registration results arrive in
		// onReceiverRegistrationId.
		gcmHelper = new GcmHelper("YOUR_GCM_SENDER_ID", this, this);
	}
	
	@Override
	public void onReceiverRegistrationId(String regId) {
		// The id is posted only when GcmHelper reports notifications enabled.
		if (!GcmHelper.isNotify(this)) return;
		MyTool._log(new Exception(), "test regId=" + regId);
		new RegisterPushNotification().execute(regId);
	}
	/**
	 * checkDevice and checkManifest throw when requirements are missing, and that exception is
	 * caught and printed. An empty stored id starts a new registration; otherwise the stored id is
	 * posted right away.
	 */
	public void initPush()
	{
		try
		{
			// Make sure the device has the proper dependencies.
			Log.d("initPush", "dbg: ");
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);
			
			
			String regId = GCMRegistrar.getRegistrationId(this);
			Log.d("initPush", "dbg: regId: " + regId);
			if (regId.equals(""))
			{
				MyTool._log(new Exception(), regId);
				// Registers the device with GCM.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				
				
			}
			else
			{
				MyTool._log(new Exception(), regId);
				// Device is already registered on GCM; send the id to the server.
				new RegisterPushNotification().execute(regId);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a registration id off the UI thread. Any exception yields null, and only a non-null
	 * reply turns the notify flag on.
	 */
	class RegisterPushNotification extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return new BaseAPI().requestTestHttp("http://api.flightapp.example/api_v01/register-token-android.php", params[0], context);
			} catch (Exception e) {
				return null;
			}

		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				MyTool._log(new Exception(),"test result=" + result);
				if ( result != null ) {
					GcmHelper.setIsNotify(FlightinfoActivity.this, true);
				}
			} catch (Exception e) {
				MyTool._log(new Exception(),"test result ee=" + e.getMessage());
			}
		}
	}
	
	/**
	 * Picks the target screen by case-insensitive type. Arrival and departure get message, flight
	 * id, type and airport. Ads and highlight get id, image, title and url. Urgent gets only the
	 * id. Any other type starts nothing. Callers pass only messages whose type is non-null.
	 */
	public void startActivityFromPush(final GCMIntentService.MessagePush msg) {
		runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
			    String type = msg.getType();
			    if ( type.equalsIgnoreCase(GCMIntentService.TYPE_ARRIVAL) ) {
				Intent intent = new Intent(FlightinfoActivity.this,FlightinfoDetailArrivalsActivity.class);
				intent.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
				intent.putExtra(GCMIntentService.KEY_FID, msg.getFid());
				intent.putExtra(GCMIntentService.KEY_TYPE, type);
				intent.putExtra(GCMIntentService.KEY_APRT, msg.getAprt());
				startActivity(intent);
			    } else if ( type.equalsIgnoreCase(GCMIntentService.TYPE_DEPARTURE) ) {
				Intent intent = new Intent(FlightinfoActivity.this, FlightinfoDetailDeparturesActivity.class);
				intent.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
				intent.putExtra(GCMIntentService.KEY_FID, msg.getFid());
				intent.putExtra(GCMIntentService.KEY_TYPE, type);
				intent.putExtra(GCMIntentService.KEY_APRT, msg.getAprt());
				startActivity(intent);
			    } else if ( type.equalsIgnoreCase(GCMIntentService.TYPE_ADS) ) {
				Intent intent = new Intent(FlightinfoActivity.this, PubActivity.class);
				intent.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
				intent.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
				intent.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
				intent.putExtra(GCMIntentService.KEY_IMAGE, msg.getImage());
				intent.putExtra(GCMIntentService.KEY_TITLE, msg.getTitle());
				intent.putExtra(GCMIntentService.KEY_URL, msg.getUrl());
				startActivity(intent);
			    } else if ( type.equalsIgnoreCase(GCMIntentService.TYPE_HIGHTLIGHT) ) {
				Intent intent = new Intent(FlightinfoActivity.this, HighlightActivity.class);
				intent.putExtra(GCMIntentService.KEY_MSG, msg.getMsg());
				intent.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
				intent.putExtra(GCMIntentService.KEY_TYPE, msg.getType());
				intent.putExtra(GCMIntentService.KEY_IMAGE, msg.getImage());
				intent.putExtra(GCMIntentService.KEY_TITLE, msg.getTitle());
				intent.putExtra(GCMIntentService.KEY_URL, msg.getUrl());
				startActivity(intent);
			    } else if ( type.equalsIgnoreCase(GCMIntentService.TYPE_URGENT) ) {
				Intent intent = new Intent(FlightinfoActivity.this, UrgentNoticeDetailActivity.class);
				intent.putExtra(UrgentNoticeDetailActivity.KEY_ID, msg.getId());
				startActivity(intent);
			    }
			}
		});
		
	}

	/**
	 * Builds the airport picker with two items, PP and SH. Below Jelly Bean the labels go through
	 * the Khmer unicode renderer. It is rebuilt after a language switch so labels follow the new
	 * locale.
	 */
	private void initAirport()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			PPact = new ActionItem(PP, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.phnom_peng)), getResources().getDrawable(R.drawable.ic_quickaction_tran));
			SHact = new ActionItem(SH, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.preak_sihanouk)), getResources().getDrawable(R.drawable.ic_quickaction_tran));
		}
		else
		{
			PPact = new ActionItem(PP, getString(R.string.phnom_peng), getResources().getDrawable(R.drawable.ic_quickaction_tran));
			SHact = new ActionItem(SH, getString(R.string.preak_sihanouk), getResources().getDrawable(R.drawable.ic_quickaction_tran));
		}
		// create QuickAction; the second param defines the layout orientation
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(PPact);
		quickAction.addActionItem(SHact);
		// Set listener for action item clicked
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			// Saves the chosen id, updates the header label and restarts polling so the new
			// airport is fetched at once instead of after the next interval.
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				TextView tvAirport = (TextView) findViewById(R.id.tvAirport);
				MySessionStore.setInt("airport_selected", actionId,FlightinfoActivity.this);
				switch (actionId)
				{
				case PP:
					tvAirport.setText(getString(R.string.phnom_peng));
					
					break;
				case SR:
					tvAirport.setText(getString(R.string.siem_reap));
					
					break;
				case SH:
					tvAirport.setText(getString(R.string.preak_sihanouk));
					
					break;
				}
				startLoadData();
			}
		});
	}

	/**
	 * Hides the default title, logo and home, and shows the custom flight info header instead;
	 * only the single-pane branch of onCreate calls it.
	 */
	public void setActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.header_fragmant_flightinfo, null));

        getSupportActionBar().show();
	}
	
	public void onClickBtnMenu(View v) {
		toggle();
	}
	/**
	 * Clears any search text first; that call does nothing outside search mode.
	 */
	public void onClickBtnAirport(View v)
	{
		onClickBtnSearchDelete(v);
		quickAction.show(v);
	}

	/**
	 * Does nothing if Khmer is already active. Otherwise it switches locale, saves the flag and
	 * rebuilds the menu. On the board it recreates the board, seeded with the cached response, and
	 * rebuilds the picker; from any other screen the content is replaced by a new MyAlertFragment.
	 */
	public void onClickBtnKhmer(View v)
	{
		if(MySessionStore.getBoolean("isKh",this))return;
		MyTool.changeLenguage("kh",this);
		Constan.init();
		MySessionStore.setBoolean("isKh", true,this);
		// refresh
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new MenuFragment())
		.commit();
		// Screens are compared by simple class name rather than by instanceof.
		if (currentFragment.getClass().getSimpleName().equalsIgnoreCase(FlightInfoFragmentV2.class.getSimpleName()))
		{
			currentFragment = fragment = FlightInfoFragmentV2.newInstance(this);
			this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			if ( flightinfoJsonRespondFromDalsanex != null ) {
			    // Seeds the recreated board with the cached data so it does not stay empty until
			    // the next poll.
			    fragment.refreshAfterViewCreated(flightinfoJsonRespondFromDalsanex);
			}
			initAirport();
		}
		else
		{
			currentFragment = MyAlertFragment.newInstance(this);
			FragmentManager mFragmentManager= getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.content_frame, currentFragment);
			mFragmentTransaction.commit();
		}
	}
	
	/**
	 * Mirror of onClickBtnKhmer for English, using an empty language code and clearing the flag.
	 */
	public void onClickBtnEnglish(View v)
	{
		if(!MySessionStore.getBoolean("isKh",this))return;
		MyTool.changeLenguage("",this);
		Constan.init();
		MySessionStore.setBoolean("isKh", false,this);
		// refresh
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new MenuFragment())
		.commit();
		if (currentFragment.getClass().getSimpleName().equalsIgnoreCase(FlightInfoFragmentV2.class.getSimpleName()))
		{
			currentFragment = fragment = FlightInfoFragmentV2.newInstance(this);
			this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			if ( flightinfoJsonRespondFromDalsanex != null )  {
			    fragment.refreshAfterViewCreated(flightinfoJsonRespondFromDalsanex);
			}
			initAirport();
		}
		else
		{
			currentFragment = MyAlertFragment.newInstance(this);
			FragmentManager mFragmentManager= getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.content_frame, currentFragment);
			mFragmentTransaction.commit();
		}
	}
	/**
	 * Each of these buttons passes a remote page and a bundled asset page to showWebView.
	 */
	public void onClickBtnPowerby(View v) {
		showWebView("http://api.flightapp.example/api_v01/about.php", "file:///android_asset/staticpage/about.html");
	}
	
	public void onClickBtnInfo(View v) {
		showWebView("http://api.flightapp.example/api_v01/information.php", "file:///android_asset/staticpage/information.html");
	}
	
	public void onClickBtnDisclaimer(View v) {
		showWebView("file:///android_asset/staticpage/disclaimer.html", "file:///android_asset/staticpage/disclaimer.html");
	}
	
	public void onClickBtnUrgentNotice(View v) {
		isMyAlert = true;
		if(!(currentFragment instanceof UrgentNoticeFragment))
		{
			UrgentNoticeFragment f = UrgentNoticeFragment.newInstance(this);
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			t.replace(R.id.content_frame, f);
			currentFragment = f;
			t.commit();
		}
		btnSearch.setVisibility(View.GONE);
		toggle();
	}
	
	public void onClickBtnContactSupport(View v) {
		showWebView("http://api.flightapp.example/api_v01/contact.php", "");
		
	}
	
	public void onClickBtnRalnevo(View v) {
		showWebView("http://www.appstudio.example/", null);
	}
	
	/**
	 * An unset id of 0 maps to the same pages as PP. For example, id 2 (SR) picks the query with
	 * airport=rep, and any unknown id leaves both url and localPage empty.
	 */
	public void onClickBtnShopping(View v) {
		int airport = MySessionStore.getInt("airport_selected", this);
		MyTool._log(new Exception(), airport + "");
		String url = "";
		String localPage = "file:///android_asset/staticpage/shop-dine-relax.html";
		switch (airport) {
		case 0:
			url = "http://api.flightapp.example/api_v01/shop-dine-relax.php?airport=pnh";
			localPage = "file:///android_asset/staticpage/shop-dine-relax.html";
			break;
		case PP:
			url = "http://api.flightapp.example/api_v01/shop-dine-relax.php?airport=pnh";
			localPage = "file:///android_asset/staticpage/shop-dine-relax.html";
			break;
		case SR:
			url = "http://api.flightapp.example/api_v01/shop-dine-relax.php?airport=rep";
			localPage = "file:///android_asset/staticpage/shop-dine-relax.html";
			break;
		case SH:
			url = "http://api.flightapp.example/api_v01/shop-dine-relax.php?airport=kos";
			localPage = "file:///android_asset/staticpage/shop-dine-relax.html";
			break;
		default:
			localPage = "";
			break;
		}
		showWebView(url, localPage);
	}

	/**
	 * Always creates a new BrowserFragment, hides the search button and closes the menu. toggle()
	 * runs after commit, so the menu closes over the new screen.
	 */
	private void showWebView(String url, String localPage) {
		btnSearch.setVisibility(View.GONE);
		BrowserFragment f = new BrowserFragment();
		f.setUrl(url, localPage);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.content_frame, f);
		currentFragment = f;
		t.commit();
		toggle();
	}
	
	public void onClickBtnService(View v) {
		btnSearch.setVisibility(View.GONE);
		HighlightFragmentList f = HighlightFragmentList.newInstance(this);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.content_frame, f);
		currentFragment = f;
		t.commit();
		toggle();
	}

	/**
	 * Leaves the search text empty, then restarts polling, which shows the start-reload state on
	 * the next turn.
	 */
	public void onClickBtnRefresh(View v)
	{
		onClickBtnSearchDelete(v);
		startLoadData();
	}

	/**
	 * Rebuilds the board only when another screen is showing, seeds it with cached data and
	 * restores the search button, then restarts polling. Back press passes null, so the menu is
	 * not toggled in that case.
	 */
	public void onClickBtnFlightInfo(View v)
	{
		isMyAlert = false;
		MyTool._log(new Exception(),currentFragment.getClass().getSimpleName());
		if(!(currentFragment instanceof FlightInfoFragmentV2))
		{
			currentFragment = fragment = FlightInfoFragmentV2.newInstance(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			if ( flightinfoJsonRespondFromDalsanex != null ) {
			    fragment.refreshAfterViewCreated(flightinfoJsonRespondFromDalsanex);
			    btnSearch.setVisibility(View.VISIBLE);
			}
			onClickBtnRefresh(null);
		}
		if ( v != null) 
		    toggle();
	}

	/**
	 * Stopping first is what keeps at most one thread publishing, because a flagged thread checks
	 * isCanRun before storing its response.
	 */
	public void startLoadData()
	{
		stopLoadData();
		loadDataThread = new LoadDataThread();
		loadDataThread.start();

	}
	
	
	/**
	 * Stopping is cooperative: there is no interrupt, so the thread exits only after its current
	 * sleep or fetch ends.
	 */
	private void stopLoadData() {
        if ( loadDataThread != null ) {
            loadDataThread.isCanRun = false;
            loadDataThread      = null;
        }
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The arrival and departure fragments keep static state, which is cleared here with the
		// activity.
		stopLoadData();
		FlightInfoFragmentArrivals.clearState();
		FlightInfoFragmentDepartures.clearState();
	}

	public static void setNoNeedToStopLoadData(boolean isNoNeedToStopLoadData)
	{
		FlightinfoActivity.isNoNeedToStopLoadData = isNoNeedToStopLoadData;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Polling continues when the flag is set or when this app's package is still on top, as
		// when moving to another of its screens.
		if (!(isNoNeedToStopLoadData || MyTool.getCurrentTopPackageName(this).equalsIgnoreCase("com.ralnevo.airports")))
		{
			stopLoadData();
		}
	}

	protected void onRestart()
	{
		super.onRestart();
		if (isNoNeedToStopLoadData)
		{
			isNoNeedToStopLoadData = false;
			return;
		}
		// A live thread means polling never stopped during the pause, so nothing is restarted.
		if (loadDataThread != null && loadDataThread.isAlive()) return;

		// Only the board and alert screens reload on return; other screens stay as they were.
		if (currentFragment instanceof FlightInfoFragmentV2)
		{
			startLoadData();
		}
		else if(currentFragment instanceof MyAlertFragment)
		{
			((MyAlertFragment)currentFragment).reloadData();
		}
		
	}

	@Override
	public void onBackPressed()
	{
		MyTool._log(new Exception(),"test onBackPressed");
		// Order matters: leave search first, then step back in browser history, then either close
		// the app from the board or return to the board from any other screen.
		if (isSearch)
		{
			onClickBtnBackSearch(null);
		}
		else if(currentFragment instanceof BrowserFragment && ((BrowserFragment)currentFragment).webview.canGoBack())
		{
			((BrowserFragment)currentFragment).webview.goBack();
		}
			
		else
		{
			if (currentFragment instanceof FlightInfoFragmentV2)
			{
				MyTool._log(new Exception(),"test onBackPressed FlightInfoFragmentV2");
				 // Before closing every activity of the task, the app marks the finish, stops
				 // polling and clears "isApplicationStarted".
				 isFinitiveFinished = true;
				 stopLoadData();
				MySessionStore.setBoolean("isApplicationStarted", false, this);
				 finishAffinity();
			}
			else
			{
				onClickBtnFlightInfo(null);
			}

		}
	}

	public void onClickBtnSearch(View v)
	{
		// Search opens only once a response is cached and it has an arrival or departure list, so
		// filtering always has data.
		if (isSearch) return;
		if (flightinfoJsonRespondFromDalsanex != null)
		{
			if (flightinfoJsonRespondFromDalsanex.getResults().getArrival() != null || flightinfoJsonRespondFromDalsanex.getResults().getDeparture() != null)
			{
				if(tvSearch.getText().length() == 0){
					search(null);
				}
				vfHeader.showNext();
				tvSearch.requestFocus();
				hideTabBar();
				// Swiping the menu open is disabled during search and restored in
				// onClickBtnBackSearch.
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				isSearch = true;
			}
		}
	}
	/**
	 * Waits 50 ms on a Timer thread, then runs a 500 ms animation on the refresh bar from the UI
	 * thread. It differs from hideTabBar only in the final argument, 0 versus 1.
	 */
	public void showTabBar()
	{
		new Timer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View v = findViewById(R.id.layBarRefresh);
						v.clearAnimation();
						v.startAnimation(new ExpandCollapseAnimation(v, 500, 0));
					}
				});
			}
		}, 50);
	}

	public void hideTabBar()
	{
		new Timer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						View v = findViewById(R.id.layBarRefresh);
						v.clearAnimation();
						v.startAnimation(new ExpandCollapseAnimation(v, 500, 1));

					}
				});
			}
		}, 50);
	}

	/**
	 * Does nothing outside search or when the field is already empty. setText("") also fires the
	 * TextWatcher, which calls search(null) before the explicit search below.
	 */
	public void onClickBtnSearchDelete(View v)
	{
		if (!isSearch) return;
		if (tvSearch.getText().length() > 0)
		{
			InputMethodManager mgr = (InputMethodManager) FlightinfoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
			mgr.showSoftInput(tvSearch, InputMethodManager.SHOW_IMPLICIT);
			if(tvSearch.getText().length()>0)
			{
				tvSearch.setText("");
				fragment.search(flightinfoJsonRespondFromDalsanex, null);
			}
			else
			{
				fragment.search(flightinfoJsonRespondFromDalsanex, null);
			}
		}
	}

	public void searchDone(String str)
	{

	}

	/**
	 * Filters using the cached response, which can still be null if no fetch has succeeded yet.
	 */
	public void search(String str)
	{
		
		fragment.search(flightinfoJsonRespondFromDalsanex, str);
	}

	/**
	 * Restores the normal header, refresh bar and menu swipe. After 800 ms it clears the text and
	 * reapplies an empty search on the UI thread.
	 */
	public void onClickBtnBackSearch(View v)
	{
		if (isSearch)
		{
			vfHeader.showPrevious();
			isSearch = false;
			search(null);
			showTabBar();
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			new Timer().schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(tvSearch.getText().length()==0)fragment.search(flightinfoJsonRespondFromDalsanex, "");
							else
							{
								tvSearch.setText("");
								fragment.search(flightinfoJsonRespondFromDalsanex, "");
							}
						}
					});
				}
			},800);
			
		}
	}
	public void onClickBtnMyAlert(View v)
	{
		isMyAlert = true;
		if(!(currentFragment instanceof MyAlertFragment))
		{
			MyAlertFragment f = MyAlertFragment.newInstance(this);
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			t.replace(R.id.content_frame, f);
			currentFragment = f;
			t.commit();
		}
		btnSearch.setVisibility(View.GONE);
		toggle();
	}
	/**
	 * Polling loop. The first turn shows the load state. Later turns sleep while in search or
	 * alert mode and show the reload state otherwise. Turns spent off the board only sleep.
	 * Offline, it shows no-net once and ends the thread, so polling resumes only through
	 * startLoadData. Each fetch is published only while isCanRun is still true.
	 */
	class LoadDataThread extends Thread
	{
		volatile boolean isCanRun = true;
		boolean isFirstTime = true;
		FlightinfoJsonRespondFromDalsanex flightinfoJsonRespondFromDalsanex; // this thread's answer, handed to the board only while it may run
		@Override
		public void run()
		{
			super.run();
			do
			{
				// isFirstTime makes only the very first turn call onStartLoad; every later fetch
				// uses onStartReload.
				if(isFirstTime)
				{
					isFirstTime=false;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							btnSearch.setVisibility(View.INVISIBLE);
							fragment.onStartLoad();
						}
					});
				}
				else if (isSearch || isMyAlert)
				{
					try
					{
						sleep(Constan.TIME_INTERVAL_LOAD_DATA);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// continue in a do-while jumps to the isCanRun check, so a stopped thread
					// exits after this sleep.
					continue;
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							btnSearch.setVisibility(View.INVISIBLE);
							fragment.onStartReload();
						}
					});
				}
				
				if (!(currentFragment instanceof FlightInfoFragmentV2))
				{
					try
					{
						sleep(Constan.TIME_INTERVAL_LOAD_DATA);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					continue;
				}
				if (MyTool.isOnline())
				{
					int airport = MySessionStore.getInt("airport_selected", FlightinfoActivity.this);
					// Unset or unknown ids fetch the same feed as PP.
					switch (airport)
					{
					case PP:
						flightinfoJsonRespondFromDalsanex = FlightinfoJsonRespondFromDalsanex.newInstant("http://api.flightapp.example/flight/getflight.php?airport=pnh");
						break;
					case SR:
						flightinfoJsonRespondFromDalsanex = FlightinfoJsonRespondFromDalsanex.newInstant("http://api.flightapp.example/flight/getflight.php?airport=rep");
						break;
					case SH:
						flightinfoJsonRespondFromDalsanex = FlightinfoJsonRespondFromDalsanex.newInstant("http://api.flightapp.example/flight/getflight.php?airport=kos");
						break;
					default:
						flightinfoJsonRespondFromDalsanex = FlightinfoJsonRespondFromDalsanex.newInstant("http://api.flightapp.example/flight/getflight.php?airport=pnh");
						break;
					}
				} else {
				    try
					{
						sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				    // After the 2 s pause, the no-net state is shown only if the thread was not
				    // stopped meanwhile; the thread then ends.
				    if (isCanRun)
				    runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
						    btnSearch.setVisibility(View.INVISIBLE);
						    fragment.onNoNet();
						}
					});
				    MyTool._log(new Exception());
				    return;
				}
				if (isCanRun)
				{
					// Publishing happens only while the thread may run, so a replaced thread
					// cannot overwrite the newer thread's data.
					FlightinfoActivity.this.flightinfoJsonRespondFromDalsanex = flightinfoJsonRespondFromDalsanex;
					// A null response means the fetch failed. Offline shows no-net; online also
					// shows a toast saying the server could not be reached.
					if (flightinfoJsonRespondFromDalsanex == null)
					{
						if(!MyTool.isOnline())
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									btnSearch.setVisibility(View.INVISIBLE);
									fragment.onNoNet();
								}
							});
						}
						else
						{	
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									fragment.onNoNet();
									btnSearch.setVisibility(View.INVISIBLE);
									MyTool.showToast(FlightinfoActivity.this, R.string.no_connection_to_server);
								}
							});
						}
						
					}
					else
					{
						if (!flightinfoJsonRespondFromDalsanex.isIs_error())
						{
							// Clears saved session entries for flights whose remark is ARRIVED,
							// TAKE OFF or CANCELLED, matched case-insensitively; for example
							// "Cancelled" matches. Null remarks are kept.
							if (flightinfoJsonRespondFromDalsanex.getResults().getArrival() != null)
							for (FlightinfoJsonRespondFromDalsanex.FlightInfos f : flightinfoJsonRespondFromDalsanex.getResults().getArrival())
							{
								boolean isRemove = false;
								if(f.getFlight_remark()!=null)
									isRemove = f.getFlight_remark().equalsIgnoreCase("ARRIVED")
										|| f.getFlight_remark().equalsIgnoreCase("TAKE OFF")
										|| f.getFlight_remark().equalsIgnoreCase("CANCELLED");
								if(isRemove)
									MySessionStore.remove(FlightinfoDetailArrivalsActivity.getKeyOfFlight(f), FlightinfoActivity.this);
							}
							if (flightinfoJsonRespondFromDalsanex.getResults().getDeparture() != null)
							for (FlightinfoJsonRespondFromDalsanex.FlightInfos f : flightinfoJsonRespondFromDalsanex.getResults().getDeparture())
							{
								boolean isRemove = false;
								if(f.getFlight_remark()!=null)
									isRemove = f.getFlight_remark().equalsIgnoreCase("ARRIVED")
										|| f.getFlight_remark().equalsIgnoreCase("TAKE OFF")
										|| f.getFlight_remark().equalsIgnoreCase("CANCELLED");
								if(isRemove)
									MySessionStore.remove(FlightinfoDetailDeparturesActivity.getKeyOfFlight(f), FlightinfoActivity.this);
							}
							
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									MyTool._log(new Exception());
									try
									{
										// Reads the typed text on the UI thread and reapplies it
										// after refresh, so an active filter survives each poll.
										String strSearch = tvSearch.getText().toString();
										fragment.refresh(flightinfoJsonRespondFromDalsanex);
										if(strSearch.length()>0)
											fragment.search(flightinfoJsonRespondFromDalsanex, strSearch);
										btnSearch.setVisibility(View.VISIBLE);
										
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// An error response shows the server's message and leaves the
									// board unchanged.
									MyTool.showToast(FlightinfoActivity.this, flightinfoJsonRespondFromDalsanex.getMessage());
								}
							});
						}
					}

					try
					{
						// Runs only for a thread still allowed to run; a stopped thread skips it
						// and leaves the loop at once.
						sleep(Constan.TIME_INTERVAL_LOAD_DATA);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

			} while (isCanRun);
		}

	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // When the flag is false, an online resume opens the pub screen. When it is true and a url
	    // launch happened, the flag stays true once; otherwise it resets to false so the next
	    // resume shows the pub screen again. Any exception here is ignored.
	    boolean noNeedToShowPubOnResume = MySessionStore.getBoolean("noNeedToShowPubOnResume", getApplicationContext());
	   
	    try {
		Log.d("onResume", "dbg: " + noNeedToShowPubOnResume + " url: " + getIntent().getStringExtra("url"));
		if ( !noNeedToShowPubOnResume ) {
		    if ( MyTool.isOnline() ) {
			startActivity(new Intent(this, PubActivity.class));
		    }
		} else {
		   if ( isHaveUrl ) {
		       isHaveUrl = false;
		       MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
		   } else {
		       MySessionStore.setBoolean("noNeedToShowPubOnResume", false, getApplicationContext());
		   }
		}
	    } catch (Exception e) {
		
	    }
	}
}
