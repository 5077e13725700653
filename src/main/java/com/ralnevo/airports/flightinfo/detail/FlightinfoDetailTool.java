/*
 * Picks a localized share-message template for a flight from its direction and its status remark.
 * Any type other than "arrival" uses the departure set of remarks, and a null type yields an empty
 * string. Remarks match without regard to case, and a null, empty or unrecognised remark falls
 * back to the plain arrival or departure text.
 */
package com.ralnevo.airports.flightinfo.detail;

import android.content.Context;
import android.util.Log;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.ralnevo.airportsproduction.R;

public class FlightinfoDetailTool {
	/**
	 * When type is non-null, flightInfos must not be null, since its remark is read at once.
	 */
	public static String getTextShareTamplate(Context context,String type,FlightinfoJsonRespondFromDalsanex.FlightInfos flightInfos) {
		if (type != null) {
			Log.i("FlightinfoDetait", "test flightInfos.getFlight_remark()="
					+ flightInfos.getFlight_remark());

			// Anything other than "arrival" is treated as a departure
			if (!type.equalsIgnoreCase("arrival")) {

				// For example, a departure with remark "departed" matches the TAKE OFF/DEPARTED
				// test and gets share_text_TAKE_OFF.
				if (flightInfos.getFlight_remark() == null
						|| flightInfos.getFlight_remark().length() == 0) {
					return context.getString(R.string.share_text_departure);
				} else {
					if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"DELAYED")) {
						return context.getString(R.string.share_text_DELAYED);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"CHECKING-IN")) {
						return context.getString(R.string.share_text_CHECKING_IN);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"BOARDING")) {
						return context.getString(R.string.share_text_BOARDING);
					} else if (flightInfos.getFlight_remark()
							.equalsIgnoreCase("TAKE OFF")
							|| flightInfos.getFlight_remark().equalsIgnoreCase(
									"DEPARTED")) {
						return context.getString(R.string.share_text_TAKE_OFF);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"CLOSED")) {
						return context.getString(R.string.share_text_CLOSED);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase("CANCELLED")) {
						return context.getString(R.string.share_text_CANCELLED_DEPARTURE);
					} else {
						// Unlisted departure remarks, such as ones used only for arrivals, get the
						// generic departure text.
						return context.getString(R.string.share_text_departure);
					}
				}
			} else {
				// The arrival path checks its own set of remarks, so "BOARDING" here falls through
				// to the generic arrival text.
				if (flightInfos.getFlight_remark() == null
						|| flightInfos.getFlight_remark().length() == 0) {
					return context.getString(R.string.share_text_arrival);
				} else {
					if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"APPROACHING")) {
						return context.getString(R.string.share_text_APPROACHING);
					} else if (flightInfos.getFlight_remark()
							.equalsIgnoreCase("ESTIMATED")) {
						return context.getString(R.string.share_text_ESTIMATED);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"ARRIVED")) {
						return context.getString(R.string.share_text_ARRIVED);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase(
							"RETIME")) {
						return context.getString(R.string.share_text_RETIME);
					} else if (flightInfos.getFlight_remark().equalsIgnoreCase("CANCELLED")) {
						return context.getString(R.string.share_text_CANCELLED_ARRIVAL);
					} else {
						return context.getString(R.string.share_text_arrival);
					}
				}

			}
		} else {
			return "";
		}

	}
	
}
