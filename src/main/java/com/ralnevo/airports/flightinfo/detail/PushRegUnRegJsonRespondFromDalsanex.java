/*
 * Server reply to a push registration or unregistration, adding the registration id to the shared
 * error flag and message.
 */
package com.ralnevo.airports.flightinfo.detail;

import com.dalsanex.Json.JsonRespondFromDalsanex;

public class PushRegUnRegJsonRespondFromDalsanex extends JsonRespondFromDalsanex{
	String reg_id;

	public String getReg_id() {
		return reg_id;
	}
}
