/*
 * Collects the server endpoints, bundled offline pages, data refresh interval and a table that
 * maps flight remark text to string resources. Server URLs are built by appending a script path to
 * one of two base URLs. Those with %s placeholders are meant for String.format, with arguments in
 * the order the placeholders appear. REMARK_WORD stays empty until init() is called.
 */
package com.ralnevo.airportsproduction;

import java.util.HashMap;

public class Constan {
	/**
	 * Base for the flight, personal flight list and per-flight push scripts; URL_SERVER2 serves
	 * ads, highlights, notices, information pages and token registration.
	 */
	public static final String URL_SERVER1 = "http://api.flightboard.example/flight/";
	public static final String URL_SERVER2 = "http://api.flightboard.example/api_v01/";

	// airport
	public static final String URL_SIEM_REAP = URL_SERVER1
			+ "getflight.php?airport=rep";

	public static final String URL_PHNOM_PENH = URL_SERVER1
			+ "getflight.php?airport=pnh";

	public static final String URL_PREAH_SIHANOUK = URL_SERVER1
			+ "getflight.php?airport=kos";

	public static final String URL_PUB_SPASHSCREEN = URL_SERVER2
			+ "get-ads.php?device=android";

	// myflight
	public static final String URL_GET_MY_ALERT = URL_SERVER1
			+ "myflight-android.php?devid=%s";

	// highlight
	public static final String URL_HIGHLIGHT = URL_SERVER2 + "get-highlight.php";

	// flight detail
	public static final String URL_GET_FLIGHT_DETAIL = URL_SERVER1
			+ "getflight.php?airport=%s&type=%s&fid=%s";

	/**
	 * Placeholder order here is flight id, airport, type, unlike URL_GET_FLIGHT_DETAIL, which
	 * takes airport, type, flight id.
	 */
	public static final String URL_FLIGHT_DETAIL_FOR_SHARE = "http://www.flightboard.example/clients/airport/flight/detail.php?fid=%s&airport=%s&type=%s";

	// flight info
	public static final String URL_FLIGHT_INFO = URL_SERVER1 + "getflight.php";
	
	// urgent notice
	public static final String URL_GET_URGENT_NOTICE = URL_SERVER2	+ "get-notifications.php";
	
	/**
	 * Has no placeholder: the notice id is appended directly to the end of this string.
	 */
	public static final String URL_GET_URGENT_NOTICE_BY_ID = URL_SERVER2	+ "get-notification-by-id.php?id=";

	public static final String URL_SHOPING_SR = URL_SERVER2
			+ "shop-dine-relax.php?airport=rep";

	/**
	 * The local shop page is the same asset file for all three airports, so its content does not
	 * vary by airport.
	 */
	public static final String URL_SHOPING_SR_LOCAL = "file:///android_asset/staticpage/shop-dine-relax.html";

	public static final String URL_SHOPING_PP = URL_SERVER2
			+ "shop-dine-relax.php?airport=pnh";

	public static final String URL_SHOPING_PP_LOCAL = "file:///android_asset/staticpage/shop-dine-relax.html";

	public static final String URL_SHOPING_SH = URL_SERVER2
			+ "shop-dine-relax.php?airport=kos";

	public static final String URL_SHOPING_SH_LOCAL = "file:///android_asset/staticpage/shop-dine-relax.html";

	public static final String URL_INFO = URL_SERVER2 + "information.php";

	// static page information
	public static final String URL_INFO_LOCAL = "file:///android_asset/staticpage/information.html";

	public static final String URL_POWER_BY = URL_SERVER2 + "about.php";

	// static page about
	public static final String URL_POWER_BY_LOCAL = "file:///android_asset/staticpage/about.html";

	// disclaimer 
	public static final String URL_DISCLAIMER = "file:///android_asset/staticpage/disclaimer.html";

	// others
	public static final int TIME_INTERVAL_LOAD_DATA = 60 * 1000; // 60 seconds

	// flight remark text -> localized string resource
	public static HashMap<String, Integer> REMARK_WORD  = new HashMap<String, Integer>();
	
	/**
	 * Fills the remark table, and repeat calls only overwrite the same keys with the same values.
	 * Keys are upper case and HashMap lookups are case-sensitive, so a remark like "Delayed" finds
	 * nothing unless the caller upper-cases it first.
	 */
	public static void init(){
		REMARK_WORD.put("TAKE OFF", R.string.take_of);
		REMARK_WORD.put("ARRIVED", R.string.arrived);
		REMARK_WORD.put("CLOSED", R.string.closed);
		REMARK_WORD.put("APPROACHING", R.string.approaching);
		REMARK_WORD.put("DELAYED", R.string.delayed);
		REMARK_WORD.put("VIP", R.string.vip);
		REMARK_WORD.put("RETIME", R.string.retime);
		REMARK_WORD.put("CANCELLED", R.string.cancelled);
		REMARK_WORD.put("CHECKING-IN", R.string.checking_in);
		REMARK_WORD.put("BOARDING", R.string.boarding);
		REMARK_WORD.put("ESTIMATED", R.string.estimated);
		REMARK_WORD.put("DIVERTED", R.string.diverted);
		REMARK_WORD.put("EXTRA FLIGHT", R.string.extra_flight);
		REMARK_WORD.put("CHARTER", R.string.charter);
	}
	
	// push notification gcm
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * GCMIntentService sends the device registration id to this endpoint once registration
	 * succeeds.
	 */
	public static final String URL_REGISTER_PUSH = "http://api.flightboard.example/api_v01/register-token-android.php";
	/**
	 * Placeholders in order: flight id, airport, flight type, device id, token.
	 */
	public static final String REGISTRATION_PUSH = "http://api.flightboard.example/flight/register-android.php?fid=%s&airport=%s&ftype=%s&devid=%s&token=%s";
	public static final String UNREGISTER_PUSH = "http://api.flightboard.example/flight/unregister-android.php?reg_id=%s";

	// company website
	public static final String URL_RALNEVO = "http://www.flightboard.example/";
	// contact us support
	public static final String URL_CONTACT_SUPPORT = URL_SERVER2 + "contact.php";

}
