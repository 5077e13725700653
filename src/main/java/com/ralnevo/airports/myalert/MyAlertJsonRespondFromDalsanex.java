/*
 * Gson model of the alerts response: the base class supplies the error flag that MyAlertFragment
 * checks, and results holds the flights.
 */
package com.ralnevo.airports.myalert;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.dalsanex.Json.JsonRespondFromDalsanex;

import java.util.List;

public class MyAlertJsonRespondFromDalsanex extends  JsonRespondFromDalsanex{
    private List<FlightinfoJsonRespondFromDalsanex.FlightInfos> results;

    public List<FlightinfoJsonRespondFromDalsanex.FlightInfos> getResults() {
        return results;
    }

    public void setResults(List<FlightinfoJsonRespondFromDalsanex.FlightInfos> results) {
        this.results = results;
    }
}
