/*
 * Holds a last-update time and one flat list of FlightInfos rows, reusing that row type without
 * Results' arrival/departure split.
 */
package com.ralnevo.airports.flightinfo.detail;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.dalsanex.Json.JsonRespondFromDalsanex;

import java.util.Date;
import java.util.List;

public class PushMessageJsonRespondFromDalsanex extends JsonRespondFromDalsanex{
	Date lastupdate;

	
	/**
	 * Package-private, unlike the private fields of FlightinfoJsonRespondFromDalsanex.
	 */
	List<FlightinfoJsonRespondFromDalsanex.FlightInfos> results;

	public Date getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public List<FlightinfoJsonRespondFromDalsanex.FlightInfos> getResults() {
		return results;
	}

	public void setResults(List<FlightinfoJsonRespondFromDalsanex.FlightInfos> results) {
		this.results = results;
	}
	
}
