/*
 * Shows one arrival flight's details and lets the user register or unregister for push alerts
 * about it. The flight comes from the static flightInfos_, which is set through setFlightInfos
 * before launch, or, when the intent carries a push message with a flight id, from a server
 * request whose first result replaces it before init fills the views. The registration id the
 * server returns is stored in MySessionStore under the key from getKeyOfFlight, and an empty
 * stored value means the flight is not registered. isDoInBackground blocks back navigation while a
 * register or unregister request runs. The noNeedToShowPubOnResume flag, set before sharing or
 * leaving, makes the next onResume skip PubActivity once. ExpandCollapseAnimation grows or shrinks
 * the alert text view.
 */
package com.ralnevo.airports.flightinfo.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.FlightInfos;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.SharedFlights;
import com.ralnevo.airports.myalert.AlertList;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.tools.DateTimeUtil;
import com.ralnevo.airports.view.MyTextViewKhmer;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.GCMIntentService.MessagePush;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.dalsanex.quickaction.ActionItem;
import com.dalsanex.quickaction.QuickAction;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FlightinfoDetailArrivalsActivity extends SherlockFragmentActivity {

	/**
	 * Static so it can be set before the activity starts, and so it outlives recreation; onDestroy
	 * clears it only when the activity is really finishing. Every method that builds views, keys
	 * or share text reads it, so it must be non-null before init runs.
	 */
	static FlightInfos flightInfos_;

	View layPgbSmall;
	View layPgb;
	View layNoNet;
	View layProbleam;
	/**
	 * Layout holding the register and unregister buttons; its background must be a
	 * TransitionDrawable, because init casts it.
	 */
	View layBtnRegUnReg;
	View layContant;
	
	ViewFlipper vfBtnRegister;

	QuickAction quickAction;
	
	/**
	 * Push payload parsed from the launch intent; it stays null if parsing throws, and then the
	 * share and register code fall back to stored preferences.
	 */
	MessagePush msg=null;
	/**
	 * True from onPreExecute to onPostExecute of a register or unregister request; while it is
	 * true, onBackPressed plays an animation instead of leaving.
	 */
	boolean isDoInBackground=false;
	
	/**
	 * Set only when the intent carries a non-empty flight id; it makes back open
	 * FlightinfoActivity and makes regFlight take the airport from the push message.
	 */
	boolean isPush=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_flightinfo_arrivals_detail);
		setActionBar();
		layPgbSmall=findViewById(R.id.layPgbSmall);
		
		layPgb=findViewById(R.id.layPgb);
		layNoNet=findViewById(R.id.layNoNet);
		layProbleam=findViewById(R.id.layProbleam);
		layBtnRegUnReg=findViewById(R.id.layBtnRegUnReg);
		layContant=findViewById(R.id.layContant);
		Log.i("FlightinfoDetait", "test FlightinfoDetailArrivalsActivity onCreated");
		// Any failure while reading the push message is swallowed, so an ordinary launch falls
		// through to init with the flightInfos_ set beforehand.
		try{
			MyTool._log(new Exception());
			msg=new MessagePush(getIntent());
			if(msg.getFid().length()>0){
				isPush=true;
				loadFlightInfoDetailFromServer(msg);
				// Returns early because init cannot run yet; it needs flightInfos_, which
				// onPostExecute fills before calling init itself.
				return;
			}
		}catch(Exception e){

		}
		init();
	}

	TransitionDrawable transition;
	
	public void loadFlightInfoDetailFromServer(MessagePush msg){ //handel Data from GCM Now
		String url=String.format("http://api.flightdata.example/flight/getflight.php?airport=%s&type=%s&fid=%s",msg.getAprt(),msg.getType(),msg.getFid());
		MyTool._log(new Exception(),url);
		// The background step returns null on any network or parse failure; onPostExecute tells
		// the cases apart by result, the error flag and connectivity.
		new AsyncTask<String, Void, PushMessageJsonRespondFromDalsanex>(){
			@Override
			protected PushMessageJsonRespondFromDalsanex doInBackground(String... params) {
				PushMessageJsonRespondFromDalsanex o=null;
				try {
					// The date format must match the server's date strings, or parsing fails and
					// the screen shows the problem layout.
					Gson g= new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					InputStreamReader json= new InputStreamReader(MyTool.getJSONData(params[0]));
					o=g.fromJson(json, PushMessageJsonRespondFromDalsanex.class);
					json.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return o;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Content is hidden, not removed, so the layout keeps its size while the spinner
				// shows; the button row stays hidden until the remark is known.
				layContant.setVisibility(View.INVISIBLE);
				layPgb.setVisibility(View.VISIBLE);
				layNoNet.setVisibility(View.GONE);
				layProbleam.setVisibility(View.GONE);
				layBtnRegUnReg.setVisibility(View.GONE);
			}
			@Override
			protected void onPostExecute(PushMessageJsonRespondFromDalsanex result) {
				super.onPostExecute(result);
				if(result!=null && !result.isIs_error()){
					layPgb.setVisibility(View.GONE);
					layProbleam.setVisibility(View.GONE);
					try{
						// get(0) throws on an empty result list; the catch below then shows the
						// problem layout instead of crashing.
						flightInfos_=result.getResults().get(0);
						layContant.setVisibility(View.VISIBLE);
						init();
						if(flightInfos_.getFlight_remark()==null){
							AlphaAnimation anim=new AlphaAnimation(0, 1);
							anim.setDuration(1000);
							anim.setFillAfter(true);
							layBtnRegUnReg.startAnimation(anim);
							layBtnRegUnReg.setVisibility(View.VISIBLE);
						}else{
							// A terminal remark means alerts are no longer useful, so the stored
							// registration and the alert-list entry are dropped and the buttons
							// stay hidden. Any other remark fades the buttons in over 1000 ms,
							// with fill-after so they stay fully opaque.
							if(flightInfos_.getFlight_remark().equalsIgnoreCase("ARRIVED") 
									|| flightInfos_.getFlight_remark().equalsIgnoreCase("TAKE OFF") 
									|| flightInfos_.getFlight_remark().equalsIgnoreCase("CANCELLED")){
								String key=getKeyOfFlight(flightInfos_);
								MySessionStore.remove(key, FlightinfoDetailArrivalsActivity.this);
								// AlertList entries are matched by an id equal to the hash of the
								// flight key, so it must be set before removeMyFlight.
								flightInfos_.set_id(key.hashCode());
								AlertList.removeMyFlight(flightInfos_, FlightinfoDetailArrivalsActivity.this);
								layBtnRegUnReg.setVisibility(View.GONE);
							}else{
								AlphaAnimation anim=new AlphaAnimation(0, 1);
								anim.setDuration(1000);
								anim.setFillAfter(true);
								layBtnRegUnReg.startAnimation(anim);
								layBtnRegUnReg.setVisibility(View.VISIBLE);
							}
						}
					}catch(Exception r){
						layContant.setVisibility(View.INVISIBLE);
						layProbleam.setVisibility(View.VISIBLE);
					}
				}else if(result!=null && result.isIs_error()){
					layContant.setVisibility(View.INVISIBLE);
					MyTool.showToast(FlightinfoDetailArrivalsActivity.this,result.getMessage());
					finish();
				}else if(!MyTool.isOnline()){
					layContant.setVisibility(View.INVISIBLE);
					layNoNet.setVisibility(View.VISIBLE);
					layPgb.setVisibility(View.GONE);
					layProbleam.setVisibility(View.GONE);
				}else{
					layContant.setVisibility(View.INVISIBLE);
					layProbleam.setVisibility(View.VISIBLE);
					layPgb.setVisibility(View.GONE);
					layNoNet.setVisibility(View.GONE);
				}
			}

		}.execute(url);
	}

	/**
	 * Reload only works for push launches; a normal launch has no flight id to fetch again.
	 */
	public void onClickBtnReload(View btn){ //do it to reload connected
		if(msg!=null && msg.getFid().length()>0){
			loadFlightInfoDetailFromServer(msg);
		}
	}
	
	/**
	 * Replaces the standard title, logo and home icon with a custom header layout.
	 */
	public void setActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.header_activity_flightinfo_detail, null));
		getSupportActionBar().show();
	}

	public void onClickBtnBack(View btn){ //do it to go back
		onBackPressed();
	}
	
	/**
	 * Opening the flight list first means a user who arrived from a notification lands on the
	 * list, not outside the app, after this screen finishes.
	 */
	private void openFlightInfo(){ //doo it if user open this activity by push message
		if(isPush){
			Intent intent= new Intent(FlightinfoDetailArrivalsActivity.this, FlightinfoActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// A request is still running, so leaving is refused and the button area flashes with the
		// color animation to show it is busy.
		if(isDoInBackground){
			layBtnRegUnReg.clearAnimation();
			Animation a=AnimationUtils.loadAnimation(this, R.anim.bg_anim2color);
			layBtnRegUnReg.startAnimation(a);
		}else{
			// Set before leaving so the next onResume that reads the flag skips the PubActivity
			// screen once.
			MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
			openFlightInfo();
			super.onBackPressed();
		}
	}

	public void onClickBtnShare(View sender){ // do it to share
		shareToEmail();
	}

	/**
	 * Looks for the first activity that accepts plain text and whose class name contains the
	 * package string; if none matches, only a "not found" toast is shown.
	 */
	public void shareToFacebook(){
		// The share link is appended on its own line after the message text.
		final String txt =getShareMsg()+"\n"+getShareUrl();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, txt);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resList = pm.queryIntentActivities(share, 0);
		for (int i = 0; i < resList.size(); i++) {
			ResolveInfo ri = resList.get(i);
			if (ri.activityInfo.name.contains("com.facebook.katana")) {
				ComponentName name = new ComponentName(
						ri.activityInfo.applicationInfo.packageName,
						ri.activityInfo.name);
				share.setComponent(name);
				MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
				startActivity(share);
				return;
			}
		}
		MyTool.showToast(this, R.string.facebook_not_found);
	}

	/**
	 * Opens a system chooser, so any app that handles plain text can receive the message, not only
	 * email.
	 */
	public void shareToEmail() {//do it to send email
		final String txt =getShareMsg();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain"); 
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.flightinfo)); 
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt); 
		MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
		startActivity(Intent.createChooser(emailIntent, "Share Via"));
	}
	
	/**
	 * Builds the web link for this flight. Push data takes priority; otherwise the airport index
	 * maps to a code (PP to pnh, SR to rep, SH to kos, anything else to pnh). The type is arrival
	 * when currentPageIndex is 0 and departure otherwise.
	 */
	public String getShareUrl(){
		String aprt;
		String type;
		String fid;
		
		if(msg!=null && msg.getType()!=null && msg.getType().length()>0){
			aprt=msg.getAprt();
			type=msg.getType();
			fid=msg.getFid();
		}else{
			int i=MySessionStore.getInt("airport_selected", this);
			aprt="pnh";
			switch (i) {
			case FlightinfoActivity.PP:
				aprt="pnh";
				break;
			case FlightinfoActivity.SR:
				aprt="rep";
				break;
			case FlightinfoActivity.SH:
				aprt="kos";
				break;
			default:
				aprt="pnh";
				break;
			}
			int curI=MySessionStore.getInt("currentPageIndex", this);
			type="arrival";
			if (curI!=0) {
				type="departure";
			}
			// The flight id comes from flightInfos_, so this branch needs it set.
			fid=flightInfos_.getId();
		}
		
		return String.format("http://www.flightdata.example/clients/airport/flight/detail.php?fid=%s&airport=%s&type=%s",fid,aprt,type);
	}
	
	/**
	 * Fills the share template's FLIGHT_ID, ORIGIN_CITY, AIRPORT and TIME placeholders. The
	 * airport name comes from the push airport code or the stored airport index, and unknown
	 * values fall back to the first airport's name.
	 */
	public String getShareMsg(){

		String aprt;
		String type;
		String aprtS;
		if(msg!=null && msg.getType()!=null && msg.getType().length()>0){
			aprt=msg.getAprt();
			type=msg.getType();
			
			if (aprt.equalsIgnoreCase("pnh")) {
				aprtS=this.getString(R.string.phnom_peng_en)+" "+this.getString(R.string.international_airport);
			}else if (aprt.equalsIgnoreCase("rep")) {
				aprtS=this.getString(R.string.siem_reap_en)+" "+this.getString(R.string.international_airport);
			}else if (aprt.equalsIgnoreCase("kos")) {
				aprtS=this.getString(R.string.preak_sihanouk_en)+" "+this.getString(R.string.airport);
			}else{// if push airpornt not have list airport selected
				aprtS=this.getString(R.string.phnom_peng_en)+" "+this.getString(R.string.international_airport);
			}
			
		}else{
			int i=MySessionStore.getInt("airport_selected", this);
			switch (i) {
			case FlightinfoActivity.PP:
				aprtS=this.getString(R.string.phnom_peng_en)+" "+this.getString(R.string.international_airport);
				break;
			case FlightinfoActivity.SR:
				aprtS=this.getString(R.string.siem_reap_en)+" "+this.getString(R.string.international_airport);
				break;
			case FlightinfoActivity.SH:
				aprtS=this.getString(R.string.preak_sihanouk_en)+" "+this.getString(R.string.airport);
				break;
			default:
				aprtS=this.getString(R.string.phnom_peng_en)+" "+this.getString(R.string.international_airport);
				break;
			}
			int curI=MySessionStore.getInt("currentPageIndex", this);
			type="arrival";
			if (curI!=0) {
				type="departure";
			}
		}

		// Shared codes are joined with a single backslash: "AB 12" plus a shared "CD 34" gives "AB
		// 12\CD 34". Stop-overs are joined the same way below.
		String s=flightInfos_.getAirline_code()+" "+flightInfos_.getFlight_number();
		
		if(flightInfos_.getShared_flights().size()>0){
			for (SharedFlights f: flightInfos_.getShared_flights()) {
				s+="\\"+f.getAirline_code()+" "+f.getFlight_number();
			}
		}
		String sOr=flightInfos_.getStop_over1();
		if(flightInfos_.getStop_over2()!=null && flightInfos_.getStop_over2().length()>0){
			sOr+="\\"+flightInfos_.getStop_over2();
		}
		Log.i("FlightinfoDetait", "test type="+type);
		String msgText=FlightinfoDetailTool.getTextShareTamplate(this, type, flightInfos_);
		// String.replace swaps every occurrence, so a placeholder used twice in the template is
		// filled both times.
		msgText=msgText.replace("FLIGHT_ID", s).replace("ORIGIN_CITY",sOr)
				.replace("AIRPORT", aprtS).replace("TIME",
			DateTimeUtil.getString_ddMMM(flightInfos_.getFlight_date(), MySessionStore.getBoolean("isKh", this))+" "+flightInfos_.getFlight_time());
		
		Log.i("FlightinfoDetait", "test shareText="+msgText);
		
		return msgText;
	}
	
	/**
	 * Matches only the exact post activity name; setting FLAG_ACTIVITY_NEW_TASK starts it in its
	 * own task. If no activity matches, or the launch throws ActivityNotFoundException, a toast is
	 * shown.
	 */
	public void shareToTwitter(){
		final String txt =getShareMsg();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.putExtra(android.content.Intent.EXTRA_TEXT, txt);
		i.setType("text/plain");

		// checks for apps for text/plain files.
		List<ResolveInfo> list;
		try {
			list = getPackageManager().queryIntentActivities(i, 0);

			int listCount = list.size();

			for (int n = 0; n < listCount;n++) {
				ResolveInfo info = list.get(n);
				String activity = info.activityInfo.name;

				if ("com.twitter.android.PostActivity"
						.equals(activity)) {
					ComponentName name = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					i.setComponent(name);
					
					MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
					startActivity(i);
					return;
				}
			}
		} catch (ActivityNotFoundException e) {
		}
		MyTool.showToast(this, R.string.twitter_not_found);
	}

	/**
	 * Must be called before the activity is started for a non-push launch, because onCreate then
	 * calls init, which dereferences this value.
	 */
	public static void setFlightInfos(FlightInfos flightInfos_) {
		FlightinfoDetailArrivalsActivity.flightInfos_ = flightInfos_;
	}

	/**
	 * Fills every view from flightInfos_ and sets the button and alert text to match the stored
	 * registration. It is called from onCreate or after a push load succeeds.
	 */
	public void init(){
		layBtnRegUnReg.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		TextView tvTime=(TextView) findViewById(R.id.tvTime);
		layPgbSmall=findViewById(R.id.layPgbSmall);
		// The cast throws ClassCastException if the layout gives this view any other background
		// type.
		transition=(TransitionDrawable) layBtnRegUnReg.getBackground();
		//Remark
		TextView tvRemark=(TextView) findViewById(R.id.tvRemark);
		// Arrived and take-off share one color, cancelled gets another, and every other remark
		// uses the estimated color.
		String r=flightInfos_.getFlight_remark();
		if(r!=null){
			int color=0;
			if (r.equalsIgnoreCase("ARRIVED") || r.equalsIgnoreCase("TAKE OFF")) {
				color=getResources().getColor(R.color.text_color_arrived);
			}else if (r.equalsIgnoreCase("CANCELLED")) {
				color=getResources().getColor(R.color.text_color_canceled);
			}else{
				color=getResources().getColor(R.color.text_color_estimated);
			}
			// The remark is mapped to a localized string resource; if that lookup or getString
			// throws, the raw remark text is shown instead, with any complement text on a second
			// line.
			try{
				tvRemark.setText(""+getString(Constan.REMARK_WORD.get(r))+(flightInfos_.getRemark_complement()==null?"":"\n"+flightInfos_.getRemark_complement()));
			}catch(Exception e){
				tvRemark.setText(""+r+(flightInfos_.getRemark_complement()==null?"":"\n"+flightInfos_.getRemark_complement()));
			}
			tvRemark.setTextColor(color);
		}else{
			tvRemark.setText("");
		}
		tvTime.setText(DateTimeUtil.getString_ddMMM(flightInfos_.getFlight_date(),MySessionStore.getBoolean("isKh", this))+" "+flightInfos_.getFlight_time());
		ViewFlipper vf=(ViewFlipper) findViewById(R.id.vfCode);
		ViewFlipper vfDesc=(ViewFlipper) findViewById(R.id.vfDesc);
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		vfDesc.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		vfDesc.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));

		// The code flipper always gets the main flight code first, and it flips only when there
		// are shared codes to cycle through.
		FlightInfos fi=flightInfos_;

		{
			TextView tv=(TextView) inflater.inflate(R.layout.tv_code_detail, null);
			vf.addView(tv);
			tv.setText(fi.getAirline_code()+" "+fi.getFlight_number());
		}
		if(fi.getShared_flights().size()>0){
			for (SharedFlights f: fi.getShared_flights()) {
				TextView tv=(TextView) inflater.inflate(R.layout.tv_code_detail, null);
				vf.addView(tv);
				tv.setText(f.getAirline_code()+" "+f.getFlight_number());
			}
			vf.startFlipping();
		}
		boolean isKH=MySessionStore.getBoolean("isKh", this);
		// The description flipper is cleared before use, so calling init again does not stack
		// stop-over views; it flips only when a second stop-over exists.
		vfDesc.stopFlipping();
		vfDesc.removeAllViews();
		vfDesc.refreshDrawableState();

		{//add stop_over1
			TextView tv2=(TextView) inflater.inflate(R.layout.tv_desc_detail, null);
			vfDesc.addView(tv2);
			// The Khmer stop-over names are used when the stored isKh flag is set.
			tv2.setText(isKH?fi.getStop_over1_kh():fi.getStop_over1());
		}
		if(fi.getStop_over2()!=null && fi.getStop_over2().length()>0){
			TextView tv2=(TextView) inflater.inflate(R.layout.tv_desc_detail, null);
			vfDesc.addView(tv2);
			tv2.setText(isKH?fi.getStop_over2_kh():fi.getStop_over2());
			vfDesc.startFlipping();
		}

		//Btn
		vfBtnRegister=(ViewFlipper) findViewById(R.id.vfRegister);
		vfBtnRegister.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		vfBtnRegister.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		
		MyTool._log(new Exception(),"mmm??? "+flightInfos_.getFlight_remark());
		// A terminal remark removes the stored registration before the check below, so such
		// flights always show as not registered.
		if(flightInfos_.getFlight_remark()!=null && (flightInfos_.getFlight_remark().equalsIgnoreCase("ARRIVED") 
				|| flightInfos_.getFlight_remark().equalsIgnoreCase("TAKE OFF") 
				|| flightInfos_.getFlight_remark().equalsIgnoreCase("CANCELLED"))){
			MySessionStore.remove(getKeyOfFlight(flightInfos_), this);
			layBtnRegUnReg.setVisibility(View.GONE);
		}
		String key=getKeyOfFlight(fi);

		// Duration 0 sets the alert text to collapsed or expanded at once. When registered,
		// showNext with the first-view animation turned off moves the register flipper to its
		// other child without a fade.
		if(MySessionStore.getString(key, this).length()==0){
			hideTextAllert(0);
		}else{
			showTextAllert(0);
			vfBtnRegister.setAnimateFirstView(false);
			vfBtnRegister.showNext();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isFinishing()){ // kept for the activity recreated on a configuration change
			flightInfos_=null;
		}
	}


	/**
	 * Button handlers for the layout; both act on the current static flight.
	 */
	public void onClickBtnReg(View btn){
		regFlight(flightInfos_);
	}
	
	public void onClickBtnUnReg(View btn){
		unRegFlight(flightInfos_);
	}
	
	
	/**
	 * Sends a register request for this flight with the device id and the stored push token. ftype
	 * is always "arrival". The airport code comes from the stored index, with no default branch,
	 * so an unknown index keeps "pnh"; a push launch uses the message's airport instead.
	 */
	public void regFlight(final FlightInfos fi){
		int airport=MySessionStore.getInt("airport_selected", this);
		String deviceId = MyTool.getDeviceId(this);
		String registrationId=MySessionStore.getString("registration_id", this);
		String fid=fi.getId();
		String ftype="arrival";
		String aprt="pnh";
		String url;
		switch (airport) {
		case FlightinfoActivity.PP:
			aprt="pnh";
			break;
		case FlightinfoActivity.SR:
			aprt="rep";
			break;
		case FlightinfoActivity.SH:
			aprt="kos";
			break;
		}
		if(isPush){
			aprt=msg.getAprt();
		}
		
		url=String.format("http://api.flightdata.example/flight/register-android.php?fid=%s&airport=%s&ftype=%s&devid=%s&token=%s",fid,aprt,ftype, deviceId, registrationId);
		
		new AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex>(){
			@Override
			protected PushRegUnRegJsonRespondFromDalsanex doInBackground(String... params) {
				PushRegUnRegJsonRespondFromDalsanex gcmResult=null;
				MyTool._log(new Exception(),params[0]);
				try {
					InputStream data= MyTool.getJSONData(params[0]);
					gcmResult= new Gson().fromJson(new InputStreamReader(data), PushRegUnRegJsonRespondFromDalsanex.class);
					data.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return gcmResult;
			}
			@Override
			protected void onPreExecute() {
				MyTool._log(new Exception());
				// Set on the UI thread before the request starts, so back presses are blocked for
				// the whole call.
				FlightinfoDetailArrivalsActivity.this.isDoInBackground=true;
				layPgbSmall.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(PushRegUnRegJsonRespondFromDalsanex result) {
				try{
					layPgbSmall.setVisibility(View.GONE);
					// A null result throws here and is caught below as a server connection
					// failure.
					if(!result.isIs_error()){
						String regId=result.getReg_id();
						// The returned id is stored even if empty, but the button, alert text and
						// activity result change only when it is non-empty.
						MySessionStore.setString(getKeyOfFlight(flightInfos_),regId , FlightinfoDetailArrivalsActivity.this);
						if(regId!=null && regId.length()>0){
							vfBtnRegister.showPrevious();
							showTextAllert();
							setDataBeforFinish();
						}
					}else{
						MyTool._log(new Exception(),result.getMessage());
						MyTool.showToast(FlightinfoDetailArrivalsActivity.this, result.getMessage());
					}
				}catch(Exception e){
					MyTool.showToast(FlightinfoDetailArrivalsActivity.this, R.string.no_connection_to_server);
				}
				// Runs on every path, including after a caught exception, so back is never left
				// blocked.
				FlightinfoDetailArrivalsActivity.this.isDoInBackground=false;
			}
		}.execute(url);
	}
	
	/**
	 * Tells the calling activity that registration changed, with "from" set to "arrival" so it
	 * knows which list to refresh.
	 */
	public void setDataBeforFinish(){
		Intent data=new Intent();
		data.putExtra("from", "arrival");
		setResult(Activity.RESULT_OK, data);
	}
	
	/**
	 * The stored registration id for this flight is the only identifier the unregister request
	 * sends; an empty stored value sends an empty reg_id.
	 */
	public void unRegFlight(final FlightInfos fi){
		String regId=MySessionStore.getString(getKeyOfFlight(fi), this);
		String url=String.format( "http://api.flightdata.example/flight/unregister-android.php?reg_id=%s",regId);
		
		new AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex>(){
			@Override
			protected PushRegUnRegJsonRespondFromDalsanex doInBackground(String... params) {
				PushRegUnRegJsonRespondFromDalsanex gcmResult=null;
				try {
					InputStream data= MyTool.getJSONData(params[0]);
					gcmResult= new Gson().fromJson(new InputStreamReader(data), PushRegUnRegJsonRespondFromDalsanex.class);
					data.close();
					// On success the alert-list entry is removed in the background step, before
					// onPostExecute clears the stored key.
					if(!gcmResult.isIs_error()){
						String key=getKeyOfFlight(flightInfos_);
						FlightinfoDetailArrivalsActivity.flightInfos_.set_id(key.hashCode());
						AlertList.removeMyFlight(FlightinfoDetailArrivalsActivity.flightInfos_, FlightinfoDetailArrivalsActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Returning null makes result.isIs_error() throw in onPostExecute, which then
					// shows the no-connection toast.
					return null;
				}
				return gcmResult;
			}
			@Override
			protected void onPreExecute() {
				FlightinfoDetailArrivalsActivity.this.isDoInBackground=true;
				MyTool._log(new Exception());
				layPgbSmall.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(PushRegUnRegJsonRespondFromDalsanex result) {
				try{
					layPgbSmall.setVisibility(View.GONE);
					String key=getKeyOfFlight(flightInfos_);
					if(!result.isIs_error()){
						// Removing the key is what makes a later init treat the flight as not
						// registered.
						MySessionStore.remove(key, FlightinfoDetailArrivalsActivity.this);
						vfBtnRegister.showPrevious();
						hideTextAllert();
						setDataBeforFinish();
					}else{
						MyTool.showToast(FlightinfoDetailArrivalsActivity.this, result.getMessage());
					}
					MyTool._log(new Exception(),""+result);
				}catch(Exception e){
					MyTool.showToast(FlightinfoDetailArrivalsActivity.this, R.string.no_connection_to_server);
				}
				FlightinfoDetailArrivalsActivity.this.isDoInBackground=false;
			}
		}.execute(url);
	}
	
	/**
	 * Type 0 expands the alert text view from zero to its layout height; the hide variants use
	 * type 1 to collapse it. The overloads without an argument animate over 300 ms.
	 */
	public void showTextAllert(){
		View v=findViewById(R.id.vAnim);
		v.clearAnimation();
		v.startAnimation(new ExpandCollapseAnimation(v, 300, 0));
	}
	
	public void showTextAllert(int duration){
		View v=findViewById(R.id.vAnim);
		v.clearAnimation();
		v.startAnimation(new ExpandCollapseAnimation(v, duration, 0));
	}
	
	public void hideTextAllert(){
		View v=findViewById(R.id.vAnim);
		v.clearAnimation();
		v.startAnimation(new ExpandCollapseAnimation(v, 300, 1));
	}

	public void hideTextAllert(int duration){
		View v=findViewById(R.id.vAnim);
		v.clearAnimation();
		v.startAnimation(new ExpandCollapseAnimation(v, duration, 1));
	}
	
	/**
	 * Key format is the flight date's string form, then ".arrival.", then the flight id. It is
	 * used both as the MySessionStore key for the registration id and, through its hashCode, as
	 * the AlertList id.
	 */
	public static String getKeyOfFlight(FlightInfos fi){
		String fid=fi.getId();
		return fi.getFlight_date()+".arrival"+"."+fid;
	}
	
	/**
	 * Same index-to-code mapping as regFlight, defaulting to "pnh" for unknown indexes.
	 */
	public String getAirPortKey(){
		int airport=MySessionStore.getInt("airport_selected", this);
		String aprt="pnh";
		switch (airport) {
		case FlightinfoActivity.PP:
			aprt="pnh";
			break;
		case FlightinfoActivity.SR:
			aprt="rep";
			break;
		case FlightinfoActivity.SH:
			aprt="kos";
			break;
		}
		return aprt;
	}

	/**
	 * Builds a vertical quick-action popup with action ids 0, 1 and 2, whose labels pass through
	 * the Khmer unicode renderer; the click listener chooses a handler by action id.
	 */
	private void initMenuShare(){
		ActionItem mail      = new ActionItem(0, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.mail)), getResources().getDrawable(R.drawable.ic_email));
		ActionItem facebook      = new ActionItem(1, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.facebook)), getResources().getDrawable(R.drawable.ic_facebook));
		ActionItem twitter      = new ActionItem(2, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.twitter)), getResources().getDrawable(R.drawable.ic_twitter));
		quickAction =  new QuickAction(this,QuickAction.VERTICAL);
		quickAction.addActionItem(mail);
		quickAction.addActionItem(facebook);
		quickAction.addActionItem(twitter);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos,
					int actionId) {
				switch (actionId) {
				case 0: // email
					shareToEmail();
					break;
				case 1: // facebook
					shareToEmail();
					break;
				case 2: // twitter
					shareToEmail();
					break;
				}			
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A false flag shows PubActivity when online. A true flag is consumed by resetting it, so
		// each set suppresses exactly one onResume.
		boolean show=MySessionStore.getBoolean("noNeedToShowPubOnResume", getApplicationContext());
		Log.d("onResume", "sam: " + show);
		if (!show) {
			// start pub
			if (MyTool.isOnline()) {			
				Intent intent = new Intent(FlightinfoDetailArrivalsActivity.this, PubActivity.class);
				startActivity(intent);
			}		
		}else {
			MySessionStore.setBoolean("noNeedToShowPubOnResume", false, getApplicationContext());
		}
	}

	/**
	 * Animates a view's layout height between zero and the height it had when the animation was
	 * built. Type 0 expands and any other type collapses. For example, with a height of 120 and
	 * interpolated time 0.25, expanding sets 30 and collapsing sets 90.
	 */
	public static class ExpandCollapseAnimation extends Animation {
		private View mAnimatedView;
		private int mEndHeight;
		private int mType;

		public ExpandCollapseAnimation(View view, int duration, int type) {

			setDuration(duration);
			mAnimatedView = view;

			// The target height is captured before type 0 zeroes it, so the expand knows where to
			// stop.
			mEndHeight = mAnimatedView.getLayoutParams().height;


			mType = type;
			if (mType == 0) {
				// Zeroed and made visible right away, so the view does not flash at full height
				// before the first frame.
				mAnimatedView.getLayoutParams().height = 0;
				mAnimatedView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {

				// Calculating the new height, and setting it
				if (mType == 0) {
					mAnimatedView.getLayoutParams().height = (int) (mEndHeight * interpolatedTime);
				} else {
					mAnimatedView.getLayoutParams().height = mEndHeight - (int) (mEndHeight * interpolatedTime);
				}

				// Invalidating the layout, making us seeing the changes we made
				mAnimatedView.requestLayout();

				// Making sure we didn't run over the end of the scale, in case
				// it happened due to execution speed
			} else if (mType == 0) {
				mAnimatedView.getLayoutParams().height = mEndHeight;
				mAnimatedView.requestLayout();
			} else {
				// When the collapse ends the view is hidden, and the original height is then
				// restored in its layout params so a later expand reads the right target.
				mAnimatedView.getLayoutParams().height = 0;
				mAnimatedView.setVisibility(View.GONE);
				mAnimatedView.requestLayout();
				mAnimatedView.getLayoutParams().height = mEndHeight;
			}
		}
	}
}
