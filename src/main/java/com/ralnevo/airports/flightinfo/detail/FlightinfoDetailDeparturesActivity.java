/*
 * Shows the details of one departing flight and lets the user subscribe to or unsubscribe from
 * push alerts for it. The flight comes from the static flightInfos_ set through setFlightInfos
 * before launch. When the launch intent carries a push message with a non-empty flight id, the
 * flight is instead fetched from the server, which fills flightInfos_ and then calls init. init
 * binds the views and reads the per-flight key from getKeyOfFlight in MySessionStore to decide
 * whether the alert text starts expanded; regFlight and unRegFlight write or clear that same key.
 * The "noNeedToShowPubOnResume" flag is set before back and share navigation so that onResume
 * skips launching PubActivity once.
 */
package com.ralnevo.airports.flightinfo.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.ralnevo.airports.myalert.AlertList;
import com.ralnevo.airports.pub.PubActivity;
import com.ralnevo.airports.tools.DateTimeUtil;
import com.ralnevo.airports.view.MyTextViewKhmer;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.dalsanex.quickaction.ActionItem;
import com.dalsanex.quickaction.QuickAction;

import java.io.InputStreamReader;
import java.util.List;

/**
 * Every view field below is looked up in onCreate, so the layout must be set before any of them is
 * used.
 */
public class FlightinfoDetailDeparturesActivity extends SherlockFragmentActivity {
    
    /**
     * Static, so it outlives a single instance: a caller fills it before starting the activity, or
     * the push fetch fills it. onDestroy clears it only when the activity is finishing.
     */
    static FlightinfoJsonRespondFromDalsanex.FlightInfos flightInfos_;

    View layBtnRegUnReg ;
    View layPgbSmall ;
    View layPgb ;
    View layNoNet ;
    View layProbleam ;
    View layContant;
    ViewFlipper vfBtnRegister ;
    /**
     * Built from the launch intent in onCreate and stays null if that construction throws. Reload,
     * regFlight (when isPush), getShareUrl and getShareMsg read it.
     */
    GCMIntentService.MessagePush msg;
    
    QuickAction quickAction;
    
    /**
     * True from onPreExecute to onPostExecute of a register or unregister request. While it is
     * set, onBackPressed plays an animation instead of leaving.
     */
    boolean isDoInBackground = false;
    /**
     * Set only on the push path. openFlightInfo then starts FlightinfoActivity before finishing.
     */
    boolean isPush = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flightinfo_departures_detail);
        
        setActionBar();
        layPgbSmall = findViewById(R.id.layPgbSmall);
        layPgb = findViewById(R.id.layPgb);
        layNoNet = findViewById(R.id.layNoNet);
        layProbleam = findViewById(R.id.layProbleam);
        layBtnRegUnReg = findViewById(R.id.layBtnRegUnReg); 
        layContant = findViewById(R.id.layContant); 

        Log.i("FlightinfoDetait", "test FlightinfoDetailDeparturesActivity onCreated");
        // Any exception while reading the push message is swallowed and falls through to init,
        // which uses the static flightInfos_. For example, a null fid throws on length().
        try {
            msg = new GCMIntentService.MessagePush(getIntent());
            if(msg.getFid().length()>0){
                isPush = true;
                loadFlightInfoDetailFromServer(msg);
               // Returning skips init here, because init dereferences flightInfos_, which is still
               // unset on this path. onPostExecute calls init once the fetch has filled it.
               return;
            }
            
        } catch (Exception e) {
        }
        
        init();
    }
    
    public void loadFlightInfoDetailFromServer(GCMIntentService.MessagePush msgPush){
        // The placeholders are filled in order with airport, type and flight id. With a null
        // message, the template is requested unformatted.
        String t = "http://api.flightboard.example/flight/getflight.php?airport=%s&type=%s&fid=%s";
        String url = t;
        
        if(msgPush!=null){
            url = String.format(t,msgPush.getAprt(),msgPush.getType(),msgPush.getFid());
        }
        // doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the
        // UI thread, so only the latter two touch views.
        new AsyncTask<String, Void, PushMessageJsonRespondFromDalsanex>(){

            @Override
            protected PushMessageJsonRespondFromDalsanex doInBackground(String... params){
                try {
                    InputStreamReader response ;
                    String serverUrl = params[0];
                    response = new InputStreamReader(MyTool.getJSONData(serverUrl));
                    // Date fields in the JSON must match this pattern to be parsed into Date
                    // values.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    PushMessageJsonRespondFromDalsanex arr = gson.fromJson(response, PushMessageJsonRespondFromDalsanex.class);
                    response.close();
                    return arr;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null stands for any failure. onPostExecute then uses MyTool.isOnline to tell a
                // missing network from a server problem.
                return null;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Content is made INVISIBLE rather than GONE, so it keeps its layout space while
                // the full-screen progress shows.
                layPgb.setVisibility(View.VISIBLE);
                layNoNet.setVisibility(View.GONE);
                layProbleam.setVisibility(View.GONE);
                layBtnRegUnReg.setVisibility(View.GONE);
                layContant.setVisibility(View.INVISIBLE);
            }
            @Override
            protected void onPostExecute(PushMessageJsonRespondFromDalsanex item) {
                super.onPostExecute(item);
                // Four outcomes: a good response, a server-reported error, a null result while
                // offline, and a null result while online.
                if (item != null && !item.isIs_error()) {
                    layPgb.setVisibility(View.GONE);
                    layProbleam.setVisibility(View.GONE);
                    try {
                      // Only the first result is used. An empty list throws
                      // IndexOutOfBoundsException, which the catch turns into the problem panel.
                      flightInfos_ = item.getResults().get(0);
                      MyTool._log(new Exception(), "mmm???139 "+flightInfos_.getFlight_remark());
                      layContant.setVisibility(View.VISIBLE);
                      init();
                      // A flight with no remark yet still offers the register button, faded in
                      // over 1000 ms.
                      if(flightInfos_.getFlight_remark() == null){
                          AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                          alpha.setDuration(1000);
                          alpha.setFillAfter(true); // Tell it to persist after the animation ends
                          layBtnRegUnReg.startAnimation(alpha);
                            
                          layBtnRegUnReg.setVisibility(View.VISIBLE);
                      }else if(flightInfos_.getFlight_remark().equalsIgnoreCase("ARRIVED")
                              || flightInfos_.getFlight_remark().equalsIgnoreCase("TAKE OFF")
                              || flightInfos_.getFlight_remark().equalsIgnoreCase("CANCELLED")){
                             // For ARRIVED, TAKE OFF or CANCELLED, matched ignoring case, the
                             // stored registration under the flight key is removed and the button
                             // stays hidden.
                             String key = getKeyOfFlight(flightInfos_);
                             MySessionStore.remove(key,FlightinfoDetailDeparturesActivity.this);
                             
                             MyTool._log(new Exception(), "mmm???139--"+flightInfos_.getFlight_remark());
                             // The flight's _id is set to the key's hashCode before
                             // AlertList.removeMyFlight, as unRegFlight also does.
                             flightInfos_.set_id(key.hashCode());
                             AlertList.removeMyFlight(flightInfos_, FlightinfoDetailDeparturesActivity.this);
                             layBtnRegUnReg.setVisibility(View.GONE);
                      }else {
                          MyTool._log(new Exception(), "mmm???139++"+flightInfos_.getFlight_remark());
                          AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                          alpha.setDuration(1000);
                          alpha.setFillAfter(true); // Tell it to persist after the animation ends
                          
                          MyTool._log(new Exception(), ">>"+layBtnRegUnReg);
                          layBtnRegUnReg.startAnimation(alpha);
                            
                          layBtnRegUnReg.setVisibility(View.VISIBLE);
                      }
                      
                      } catch (Exception e) {
                          layContant.setVisibility(View.INVISIBLE);
                          layProbleam.setVisibility(View.VISIBLE);
                    }
                } else if (item != null && item.isIs_error()) {
                    layContant.setVisibility(View.INVISIBLE);
                    MyTool.showToast(FlightinfoDetailDeparturesActivity.this, item.getMessage());
                    FlightinfoDetailDeparturesActivity.this.finish();
                } else if(! MyTool.isOnline()) {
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
     * Reload only refetches on the push path. Without a message carrying a fid, the click does
     * nothing.
     */
    public void onClickBtnReload(View v) {
        if(msg!=null && msg.getFid().length()>0){
            loadFlightInfoDetailFromServer(msg);
        }
    }
    
    /**
     * The custom header layout replaces the title, logo and home views of the action bar.
     */
    public void setActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(this.getLayoutInflater().inflate(R.layout.header_activity_flightinfo_detail, null));

        getSupportActionBar().show();
    }
    
    /**
     * finish runs in both cases. The push path also first starts FlightinfoActivity.
     */
    private void openFlightInfo(){
        if(isPush){
            Intent intent = new Intent(FlightinfoDetailDeparturesActivity.this,FlightinfoActivity.class);
            startActivity(intent);
        }
        finish();
    }
    public void onClickBtnBack(View v) {
        onBackPressed();
    }

    
    /**
     * While a register or unregister call runs, back restarts the bg_anim2color animation on the
     * button area and stays on screen.
     */
    @Override
    public void onBackPressed() {
        if(isDoInBackground){
            layBtnRegUnReg.clearAnimation();
            Animation a = AnimationUtils.loadAnimation(this, R.anim.bg_anim2color);
            layBtnRegUnReg.startAnimation(a);
        } else {
            // hide pub
            MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
            
            // The flag is set first so onResume skips PubActivity. openFlightInfo already
            // finishes, and super.onBackPressed follows.
            openFlightInfo();
            super.onBackPressed();
        }
    }

    public void onClickBtnShare(View v) {
        shareToEmail();
    }

    /**
     * Must be called before starting the activity without a push message, since init reads the
     * field directly and a null value throws there.
     */
    public static void setFlightInfos(FlightinfoJsonRespondFromDalsanex.FlightInfos flightInfos) {
        flightInfos_ = flightInfos;
    }

    /**
     * Fills the remark, time, flight codes and stops, then sets the register flipper from the
     * stored registration. Every part reads flightInfos_, which must be non-null.
     */
    @SuppressWarnings("deprecation")
    public void init() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        layPgbSmall = findViewById(R.id.layPgbSmall);
        
        TextView tvRemark = (TextView) findViewById(R.id.tvRemark);
        String remark = flightInfos_.getFlight_remark();
        if(remark != null){
            int color = 0;
            // Color by remark: ARRIVED or TAKE OFF gives the arrived color, CANCELLED the canceled
            // color, and any other non-null remark the estimated color.
            if(remark.equalsIgnoreCase("ARRIVED") || remark.equalsIgnoreCase("TAKE OFF")){
                color = getResources().getColor(R.color.text_color_arrived);
            }else if(remark.equalsIgnoreCase("CANCELLED")){
                color = getResources().getColor(R.color.text_color_canceled);
            }else{
                color = getResources().getColor(R.color.text_color_estimated);
            }        
            // REMARK_WORD maps the remark to a string resource. If the lookup or getString fails,
            // the catch shows the raw remark instead, with any complement on a second line.
            try {
                tvRemark.setText(getString(Constan.REMARK_WORD.get(remark)) 
                        + (flightInfos_.getRemark_complement()== null ? "" : "\n" +flightInfos_.getRemark_complement()));

            } catch (Exception e) {
                tvRemark.setText(remark + (flightInfos_.getRemark_complement()!= null ? "\n" +flightInfos_.getRemark_complement():""));
            }
            tvRemark.setTextColor(color);
        }else{
            tvRemark.setText("");
        }
        
        // The date is formatted according to the isKh session flag, and the raw flight time string
        // is appended after a space.
        tvTime.setText(DateTimeUtil.getString_ddMMM(flightInfos_.getFlight_date(), MySessionStore.getBoolean("isKh", this))
                + " " + flightInfos_.getFlight_time());
        ViewFlipper vfCode = (ViewFlipper) findViewById(R.id.vfCode);
        ViewFlipper vfDesc = (ViewFlipper) findViewById(R.id.vfDesc);
        vfCode.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        vfCode.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        vfDesc.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        vfDesc.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
        FlightinfoJsonRespondFromDalsanex.FlightInfos flight = flightInfos_;

        // The first code view is the main flight, and each shared flight adds one more. Flipping
        // starts only when shared flights exist, so one shared flight gives two views that cycle.
        TextView code = (TextView) inflater.inflate(R.layout.tv_code_detail, null);
        vfCode.addView(code);
        code.setText(flight.getAirline_code() + " " + flight.getFlight_number());
        if (flight.getShared_flights().size() > 0) {
            for (FlightinfoJsonRespondFromDalsanex.SharedFlights srdFlight : flight.getShared_flights()) {
                initTvCode(vfCode,srdFlight,inflater);
            }
            vfCode.startFlipping();
        }
        
        boolean isKh = MySessionStore.getBoolean("isKh", FlightinfoDetailDeparturesActivity.this);
        
        // The description flipper is emptied before views are added, so it holds only the stops
        // built below.
        vfDesc.stopFlipping();
        vfDesc.removeAllViews();
        vfDesc.refreshDrawableState();
        TextView textView = (TextView) inflater.inflate(R.layout.tv_desc_detail, null);
        vfDesc.addView(textView);
        // isKh picks the Khmer field of the stop name instead of the default one.
        textView.setText(isKh ? flight.getStop_over1_kh() : flight.getStop_over1());
        
        // A second stop is added only when it is non-null and non-empty, and flipping starts only
        // then.
        if (flight.getStop_over2() != null && flight.getStop_over2().length() > 0) {
            
            TextView textViewStopover2 = (TextView) inflater.inflate(R.layout.tv_desc_detail, null);
            
            vfDesc.addView(textViewStopover2);
            textViewStopover2.setText(isKh ? flight.getStop_over2_kh() : flight.getStop_over2());
            vfDesc.startFlipping();
        }
        
       
        vfBtnRegister = (ViewFlipper) findViewById(R.id.vfRegister);
        vfBtnRegister.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        vfBtnRegister.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        // Same terminal-remark handling as the push path. Removing the key here comes before the
        // read below, so the alert text then starts hidden.
        if(flightInfos_.getFlight_remark()!=null && (flightInfos_.getFlight_remark().equalsIgnoreCase("ARRIVED")
                || flightInfos_.getFlight_remark().equalsIgnoreCase("TAKE OFF")
                || flightInfos_.getFlight_remark().equalsIgnoreCase("CANCELLED"))){
           String key = getKeyOfFlight(flightInfos_);
           MySessionStore.remove(key,FlightinfoDetailDeparturesActivity.this);
           layBtnRegUnReg.setVisibility(View.GONE);
        }

        // The session value under the flight key holds the server registration id. An empty string
        // means not registered.
        String regId = MySessionStore.getString(getKeyOfFlight(flight), FlightinfoDetailDeparturesActivity.this);
        
        // A duration of 0 sets the collapsed or expanded state at once, with no visible animation.
        if (regId.length() == 0) {
            hideTextAllert(0);
        } else {
            showTextAllert(0);
            // The flipper jumps to its next child without animating the first view.
            vfBtnRegister.setAnimateFirstView(false);
            vfBtnRegister.showNext();
        }
    }

    /**
     * Inflates one code view for a shared flight and appends it to the code flipper.
     */
    private void initTvCode(ViewFlipper vfCode, FlightinfoJsonRespondFromDalsanex.SharedFlights srdFlight,LayoutInflater inflater) {
        TextView code;
        code = (TextView) inflater.inflate(R.layout.tv_code_detail, null);
        vfCode.addView(code);
        code.setText(srdFlight.getAirline_code() + " " + srdFlight.getFlight_number());
    }

    @Override
    protected void onDestroy() {
        // Clearing only when finishing lets a recreated instance after a configuration change
        // reuse the same flight.
        super.onDestroy();
        if(isFinishing()){ // kept for the activity recreated on a configuration change
            flightInfos_ = null;
        }
    }
    
    public void onClickBtnReg(View v) {

        regFlight(flightInfos_);
    }
    
    public void onClickBtnUnReg(View v) {

        unRegFlight(flightInfos_);
    }
    
    /**
     * Registers this device for alerts on the given departure. On success, it stores the returned
     * id under the flight key.
     */
    public void regFlight(final FlightinfoJsonRespondFromDalsanex.FlightInfos flight) {

        // The selected-airport setting picks the airport code. An unmatched value keeps the
        // default set below.
        int airportSelected = MySessionStore.getInt("airport_selected", FlightinfoDetailDeparturesActivity.this);
        String aprt = "pnh";
        String devId = MyTool.getDeviceId(this);
        String ftype = "departure";
        String fid = flight.getId();
        
        String regId = MySessionStore.getString("registration_id", this);
        
        switch (airportSelected) {
        case FlightinfoActivity.PP:
            aprt = "pnh";
            break;
        case FlightinfoActivity.SR:
            aprt = "rep";
            break;
        case FlightinfoActivity.SH:
            aprt = "kos";
            break;
        }
        // On the push path, the message's airport overrides the setting.
        if(isPush){
            aprt = msg.getAprt();
        }

        // The parameters are filled in order: fid, airport, ftype, device id, and the
        // registration_id token from the session.
        String url = "http://api.flightboard.example/flight/register-android.php?fid=%s&airport=%s&ftype=%s&devid=%s&token=%s";
        url = String.format(url, fid,aprt,ftype,devId,regId);

        new AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex>() {

            @Override
            protected PushRegUnRegJsonRespondFromDalsanex doInBackground(String... params) {
                String url = params[0];
                PushRegUnRegJsonRespondFromDalsanex arr = null;
                MyTool._log(new Exception(),url);
                
                try {
                    InputStreamReader response;
                    response = new InputStreamReader(MyTool.getJSONData(url));
                    
                    arr = new Gson().fromJson(response, PushRegUnRegJsonRespondFromDalsanex.class);
                    response.close();
                    return arr;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Set before the request starts so that back presses are held until onPostExecute.
                isDoInBackground = true;
                MyTool._log(new Exception());
                layPgbSmall.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(final PushRegUnRegJsonRespondFromDalsanex result) {
                // A null result throws on isIs_error, and the catch shows the no-connection toast.
                try {
                    layPgbSmall.setVisibility(View.GONE);
                    if (!result.isIs_error()) {
                        String regId = result.getReg_id();
                        // The returned id is stored even when empty. The UI changes only when it
                        // is non-empty.
                        MySessionStore.setString(getKeyOfFlight(flightInfos_), regId, FlightinfoDetailDeparturesActivity.this);
                        if (regId != null && regId.length() > 0) {
                            // showPrevious flips the button, and the text expands over 300 ms.
                            // setDataBeforFinish marks RESULT_OK for the caller.
                            FlightinfoDetailDeparturesActivity.this.vfBtnRegister.showPrevious();
                            showTextAllert();
                            setDataBeforFinish();
                        }
                    } else {
                        MyTool.showToast(FlightinfoDetailDeparturesActivity.this, result.getMessage());
                    }
                    
                } catch (Exception e) {
                    MyTool.showToast(FlightinfoDetailDeparturesActivity.this, R.string.no_connection_to_server);
                }
                // Reset after the try/catch, so success, server error and exception all clear it.
                isDoInBackground = false;
            }
        }.execute(url);
    }

    /**
     * Unregisters using the id stored under the flight key.
     */
    public void unRegFlight(final FlightinfoJsonRespondFromDalsanex.FlightInfos flight) {

        // An empty stored id is still formatted into the request.
        String regId = MySessionStore.getString(getKeyOfFlight(flight), FlightinfoDetailDeparturesActivity.this);

        String url = "http://api.flightboard.example/flight/unregister-android.php?reg_id=%s";
        url = String.format(url, regId);

        new AsyncTask<String, Void, PushRegUnRegJsonRespondFromDalsanex>() {

            @Override
            protected PushRegUnRegJsonRespondFromDalsanex doInBackground(String... params) {
                String url = params[0];
                PushRegUnRegJsonRespondFromDalsanex arr = null;
                MyTool._log(new Exception(),url);
                try {
                    
                    // The body is read as a string before parsing, whereas regFlight parses from a
                    // stream.
                    String item = MyTool.readDataFromUrl(url);
                    arr = new Gson().fromJson(item, PushRegUnRegJsonRespondFromDalsanex.class);
                    
                    // On success, the AlertList entry is removed here on the worker thread. A null
                    // parse result throws, and the catch makes it return null.
                    if(!arr.isIs_error()){
                        String key = getKeyOfFlight(flightInfos_);
                         
                        flightInfos_.set_id(key.hashCode());
                        AlertList.removeMyFlight(flightInfos_, FlightinfoDetailDeparturesActivity.this);
                      
                    }
                    return arr;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                isDoInBackground = true;
                MyTool._log(new Exception());
                layPgbSmall.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(PushRegUnRegJsonRespondFromDalsanex result) {
                try {
                    layPgbSmall.setVisibility(View.GONE);
                    String key = getKeyOfFlight(flightInfos_);
                    // Storing "" marks the flight as unregistered, which is the value init checks.
                    // The flipper goes back and the text collapses over 300 ms.
                    if(!result.isIs_error()){
                        MySessionStore.setString(key, "", FlightinfoDetailDeparturesActivity.this);
                        FlightinfoDetailDeparturesActivity.this.vfBtnRegister.showPrevious();
                        hideTextAllert();
                        setDataBeforFinish();
                    }else{
                        MyTool.showToast(FlightinfoDetailDeparturesActivity.this, result.getMessage());
                    }
                    MyTool._log(new Exception(),""+result);
                    
                } catch (Exception e) {
                    MyTool.showToast(FlightinfoDetailDeparturesActivity.this, R.string.no_connection_to_server);
                }
                isDoInBackground = false;
            }
        }.execute(url);
    }
    
    /**
     * Expands the alert view over 300 ms with type 0.
     */
    public void showTextAllert() {
        View test = findViewById(R.id.vAnim);
        test.clearAnimation();
        ExpandCollapseAnimation an = new ExpandCollapseAnimation(test, 300, 0);
        test.startAnimation(an);
    }

    /**
     * Expands with a given duration; init passes 0 to show it at once.
     */
    public void showTextAllert(int duration) {
        View test = findViewById(R.id.vAnim);
        test.clearAnimation();
        ExpandCollapseAnimation an = new ExpandCollapseAnimation(test, duration, 0);
        test.startAnimation(an);
    }

    /**
     * Collapses the alert view over 300 ms with type 1.
     */
    public void hideTextAllert() {
        View test = findViewById(R.id.vAnim);
        test.clearAnimation();
        ExpandCollapseAnimation an = new ExpandCollapseAnimation(test, 300, 1);
        test.startAnimation(an);
    }

    /**
     * Collapses with a given duration; init passes 0 to hide it at once.
     */
    public void hideTextAllert(int duration) {
        View test = findViewById(R.id.vAnim);
        test.clearAnimation();
        ExpandCollapseAnimation an = new ExpandCollapseAnimation(test, duration, 1);
        test.startAnimation(an);
    }

    /**
     * The key is built from the airline code, the literal "departure" and the flight id. For
     * example, airline "XY" with id "123" gives "XY.departure.123".
     */
    public static String getKeyOfFlight(FlightinfoJsonRespondFromDalsanex.FlightInfos flight) {
        return flight.getAirline_code() + "." + "departure" + "." + flight.getId();
    }

    /**
     * Animates the view's layout-params height: type 0 grows it from 0 to the starting height, and
     * any other type shrinks it to 0.
     */
    public class ExpandCollapseAnimation extends Animation {
        private View mAnimatedView;
        /**
         * Taken from the layout params at construction. Both directions scale this raw value, so
         * the view needs a fixed pixel height there.
         */
        private int mEndHeight;

        private int mType;

        public ExpandCollapseAnimation(View view, int duration, int type) {
            setDuration(duration);
            mAnimatedView = view;
            mEndHeight = mAnimatedView.getLayoutParams().height;
            mType = type;

            // Expanding first sets the height to 0 and makes the view visible, so the growth
            // starts from nothing.
            if (mType == 0) {
                mAnimatedView.getLayoutParams().height = 0;
                mAnimatedView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Mid-animation, with mEndHeight 120 and interpolatedTime 0.25, expanding gives 30 and
            // collapsing gives 120 − 30 = 90.
            if (interpolatedTime < 1.0f) {
                if (mType == 0) {
                    mAnimatedView.getLayoutParams().height = (int) (mEndHeight * interpolatedTime);
                } else {
                    mAnimatedView.getLayoutParams().height = mEndHeight - (int) (mEndHeight * interpolatedTime);
                }
                mAnimatedView.requestLayout();
            } else {
                // At the end, expanding restores the full stored height.
                if (mType == 0) {
                    mAnimatedView.getLayoutParams().height = mEndHeight;
                    mAnimatedView.requestLayout();
                } else {
                    // Collapsing ends GONE at height 0.
                    mAnimatedView.getLayoutParams().height = 0;
                    mAnimatedView.setVisibility(View.GONE);
                    mAnimatedView.requestLayout();
                    // The full height is written back after hiding, so a later expand reads the
                    // real height again.
                    mAnimatedView.getLayoutParams().height = mEndHeight;
                }

            }
        }
    }

    /**
     * Returns RESULT_OK with "from" set to "departure" to the activity that started this one for a
     * result.
     */
    public void setDataBeforFinish() {
        Intent intent = new Intent();
        intent.putExtra("from", "departure");
        setResult(Activity.RESULT_OK, intent);
    }
    
    /**
     * Builds a vertical quick-action menu of three items with ids 0, 1 and 2. The labels go
     * through the Khmer renderer.
     */
    private void initMenuShare() {
        ActionItem mail = new ActionItem(0, MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.mail)), getResources().getDrawable(
                R.drawable.ic_email));
        ActionItem facebook = new ActionItem(1, MyTextViewKhmer.getKhRender()
                .unicodeRender(getString(R.string.facebook)), getResources().getDrawable(R.drawable.ic_facebook));
        ActionItem twitter = new ActionItem(2,
                MyTextViewKhmer.getKhRender().unicodeRender(getString(R.string.twitter)), getResources().getDrawable(R.drawable.ic_twitter));

        quickAction = new QuickAction(this, QuickAction.VERTICAL);

        quickAction.addActionItem(mail);
        quickAction.addActionItem(facebook);
        quickAction.addActionItem(twitter);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                switch (actionId) {
                case 0:
                    shareToEmail();
                    break;
                case 1:
                    shareToEmail();
                    break;
                case 2:
                    shareToEmail();
                    break;
                }
            }
        });
    }
    
    /**
     * Looks for an activity handling plain-text SEND whose class name contains the string in
     * appName and targets it directly. Otherwise it shows a not-found toast.
     */
    public void shareToFacebook() {
        String shareBody = getShareMsg()+"\n"+getShareUrl();
        
        final String appName = "com.facebook.katana";
        boolean facebookAppFound = false;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        
        // The query lists every activity that can take this intent, and the loop stops at the
        // first match.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : matches) {
            if (resolveInfo.activityInfo.name.contains(appName)) {
                shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name));
                facebookAppFound = true;
                break;
            }
        }

        // The flag is set before leaving, so returning from the share does not open PubActivity.
        if (facebookAppFound) {
            MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
            startActivity(shareIntent);
        } else {
            MyTool.showToast(this, R.string.facebook_not_found);
        }
    }
    
    /**
     * Opens the system chooser for a plain-text share with the flight-info subject.
     */
    public void shareToEmail() {
        
        String shareBody = getShareMsg();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.flightinfo));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Set before the chooser opens, so the next onResume skips PubActivity.
        MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
        startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }
    
    /**
     * Targets only an activity whose class name equals the given string exactly, wrapped in a
     * chooser.
     */
    public void shareToTwitter() {
        
        String shareBody = getShareMsg();


        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,shareBody);
        share.setType("text/plain");
        boolean twitterAppFound = false;
        try {
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
            for (ResolveInfo info : matches) {
                if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
                    ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    // The launcher category and new-task flags go on the targeted intent before it
                    // is wrapped.
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    share.setComponent(name);
                    MySessionStore.setBoolean("noNeedToShowPubOnResume", true, getApplicationContext());
                    FlightinfoDetailDeparturesActivity.this.startActivity(Intent.createChooser(share, "Share Via"));
                    twitterAppFound = true;
                    break;
                }
            }
        } catch (ActivityNotFoundException e1) {
        }


        // The toast shows only when no activity matched. An ActivityNotFoundException is swallowed
        // before the flag is set.
        if (!twitterAppFound) {
            MyTool.showToast(this, R.string.twitter_not_found);
        }

    }
    
    /**
     * Builds the public detail page link for the current flight.
     */
    public String getShareUrl(){
        // Defaults are used only if the fallback branch leaves a value unchanged.
        String airport = "pnh";
        String type = "arrival";
        String fid = "";
        String url = "http://www.flightboard.example/clients/airport/flight/detail.php?fid=%s&airport=%s&type=%s";
        
        // A push message with a non-empty type supplies all three values directly.
        if(msg!=null && msg.getType()!=null && msg.getType().length()>0){
            airport = msg.getAprt();
            type = msg.getType();
            fid = msg.getFid();
        }else{
            int airportSelected = MySessionStore.getInt("airport_selected", FlightinfoDetailDeparturesActivity.this);
            
            switch (airportSelected) {
            case FlightinfoActivity.PP:
                airport = "pnh";
                break;
            case FlightinfoActivity.SR:
                airport = "rep";
                break;
            case FlightinfoActivity.SH:
                airport = "kos";
                break;
            }
            // Outside a push, the saved page index picks the type: 0 gives "arrival" and any other
            // value gives "departure".
            int currentPageIndex = MySessionStore.getInt("currentPageIndex", FlightinfoDetailDeparturesActivity.this);
            type = "arrival";
            if (currentPageIndex == 0) {
                type = "arrival";
            } else {
                type = "departure";
            }
            fid = flightInfos_.getId();
        }
        
        
        // Format order is fid, then airport, then type, matching the template's placeholders.
        url = String.format(url,fid, airport, type);
        return url;
    }

    /**
     * Builds the share text by filling a template from FlightinfoDetailTool with the flight codes,
     * destination, airport name and time.
     */
    public String getShareMsg() {
        
        String t = null;
        String airport_name = "";
        // On the push path, the airport code is matched ignoring case.
        if(msg!=null && msg.getType()!=null && msg.getType().length()>0){
            String prt = msg.getAprt();
            t = msg.getType();
            if(prt!= null && prt.equalsIgnoreCase("pnh")){
                airport_name = getString(R.string.phnom_peng_en) + " " + getString(R.string.international_airport);
            }else if(prt!= null && prt.equalsIgnoreCase("rep")){
                airport_name = getString(R.string.siem_reap_en) + " " + getString(R.string.international_airport);
            }else if(prt!= null && prt.equalsIgnoreCase("kos")){
                airport_name = getString(R.string.preak_sihanouk_en) + " " + getString(R.string.airport);
            }else{
                // An unknown or null code falls back to the same name as the PP case.
                airport_name = getString(R.string.phnom_peng_en) + " " + getString(R.string.international_airport);
            }
            
        }else{
            // Outside a push, the selected-airport setting picks the name, with the same fallback
            // as the push path.
            int airportSelected = MySessionStore.getInt("airport_selected", FlightinfoDetailDeparturesActivity.this);
            switch (airportSelected) {
            case FlightinfoActivity.PP:
                airport_name = getString(R.string.phnom_peng_en) + " " + getString(R.string.international_airport);
                break;
            case FlightinfoActivity.SR:
                airport_name = getString(R.string.siem_reap_en) + " " + getString(R.string.international_airport);
                break;
            case FlightinfoActivity.SH:
                airport_name = getString(R.string.preak_sihanouk_en) + " " + getString(R.string.airport);
                break;
            default:
                airport_name = getString(R.string.phnom_peng_en) + " " + getString(R.string.international_airport);
            }
            
            
            // The page index sets the template type as in getShareUrl.
            int currentPageIndex = MySessionStore.getInt("currentPageIndex", FlightinfoDetailDeparturesActivity.this);
            t = "arrival";
            if (currentPageIndex == 0) {
                t = "arrival";
            } else {
                t = "departure";
            }
        }
        
        
        FlightinfoJsonRespondFromDalsanex.FlightInfos flight = flightInfos_;

        // Shared flights are joined with a single backslash. For example, "AB 100" with one shared
        // "CD 200" gives "AB 100\CD 200".
        String fidValue = flight.getAirline_code() + " " + flight.getFlight_number();
        if (flight.getShared_flights().size() > 0) {
            for (FlightinfoJsonRespondFromDalsanex.SharedFlights srdFlight : flight.getShared_flights()) {
                fidValue = fidValue + "\\" + srdFlight.getAirline_code() + " " + srdFlight.getFlight_number();
            }
        }
        
        // A non-empty second stop is appended with the same backslash separator.
        String destination = flight.getStop_over1();
        if (flight.getStop_over2() != null && flight.getStop_over2().length() > 0) {
            destination = destination + "\\" + flight.getStop_over2();
        }

        Log.i("FlightinfoDetait","test type="+t);
        // The type string selects which template is returned.
        String template = FlightinfoDetailTool.getTextShareTamplate(this, t, flight);
        // Each placeholder word is replaced wherever it occurs in the template. TIME uses the same
        // date and time format as tvTime.
        String shareText = template.replace("FLIGHT_ID", fidValue).replace("DESTINATION_CITY", destination)
                .replace("AIRPORT", airport_name)
                .replace("TIME",DateTimeUtil.getString_ddMMM(flightInfos_.getFlight_date(), MySessionStore.getBoolean("isKh", this))
                        + " " + flightInfos_.getFlight_time());
        Log.i("FlightinfoDetait","test shareText ="+shareText);
        return shareText;
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // A true flag means the last exit was a back or share action from this app, so the ad is
        // skipped once.
        boolean isPub = MySessionStore.getBoolean("noNeedToShowPubOnResume", getApplicationContext());
        Log.d("onResume", "sam: " +isPub);
        // PubActivity is launched only when the flag is false and the device is online.
        if(!isPub){
            if (MyTool.isOnline()) {
                Intent intent = new Intent(FlightinfoDetailDeparturesActivity.this, PubActivity.class);
                startActivity(intent);
            }
        }
        else{
            // Resetting the flag makes the skip last for this one resume only.
            MySessionStore.setBoolean("noNeedToShowPubOnResume", false, getApplicationContext());
        }
    }

}
