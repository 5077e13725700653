/*
 * Holds a flight-info response: a last-update time plus Results, which splits FlightInfos rows
 * into arrival and departure lists. newInstant reads the response text from a URL with MyTool and
 * maps it onto these classes with Gson, which fills fields whose names match the JSON keys.
 * FlightInfos keeps the raw date and time strings, rebuilds a Date from them on request, and turns
 * missing stop-over names into empty strings.
 */
package com.ralnevo.airports.flightinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.Json.JsonRespondFromDalsanex;
import com.dalsanex.MyTool;

import java.util.Date;
import java.util.List;

public class FlightinfoJsonRespondFromDalsanex extends JsonRespondFromDalsanex{
	private Date lastupdate;
	private Results results;
	

	public Date getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public Results getResults() {
		return results;
	}

	public void setResults(Results results) {
		this.results = results;
	}

	/**
	 * Returns null when the text cannot be parsed, for example when lastupdate is not in the
	 * "yyyy-MM-dd HH:mm:ss" pattern set below. Any exception is printed and swallowed.
	 */
	public static FlightinfoJsonRespondFromDalsanex newInstant(String url) {
		MyTool._log(new Exception(), "test url="+url);
		String data = MyTool.readDataFromUrl(url);

		
		FlightinfoJsonRespondFromDalsanex dalsanex = null;
		try{
			Gson gson = new GsonBuilder()
	        .setDateFormat("yyyy-MM-dd HH:mm:ss")
	        .create();
			dalsanex= gson.fromJson(data, FlightinfoJsonRespondFromDalsanex.class);
			
			// Needs results and at least one arrival. When arrival is empty or missing this line
			// throws, but dalsanex was already assigned, so the parsed object is still returned.
			MyTool._log(new Exception(), MyTool.FormatDate(dalsanex.getResults().getArrival().get(0).getDateTime(), "yyyy-MM-dd HH:mm:ss"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return dalsanex;
	}
	/**
	 * One flight row. Gson writes its fields directly by name, so the setters' null handling does
	 * not run during parsing.
	 */
	public class FlightInfos{
		private int _id;
		private String id;
		private String flight_date	;
		private String flight_time;
		/**
		 * Stored on its own and not touched by getDateTime, which always recomputes from
		 * flight_date and flight_time.
		 */
		private Date flightDateTime;
		private boolean is_shared;
		private boolean is_visibled;
		private String airline_code		;
		private String flight_number;
		private String direction;
		private String airport;
		private String airline_name;
		private String stop_over1;
		private String stop_over2;
		private String stop_over1_kh;
		private String stop_over2_kh;
		private String flight_remark;
		private String remark_complement;
		private List<SharedFlights> shared_flights;
		
		public String getAirport() {
			return airport;
		}
		public void setAirport(String airport) {
			this.airport = airport;
		}
		public String getDirection() {
			return direction;
		}
		public void setDirection(String direction) {
			this.direction = direction;
		}
		
		public String getAirline_name() {
			return airline_name;
		}
		public void setAirline_name(String airline_name) {
			this.airline_name = airline_name;
		}
		public int get_id() {
			return _id;
		}
		public void set_id(int _id) {
			this._id = _id;
		}
		
		/**
		 * Joins the two strings with a space, so a date "dd.MM.yyyy" and a time "HH:mm" form
		 * exactly the text the pattern expects.
		 */
		public Date getDateTime(){
			return MyTool.FormatDate("dd.MM.yyyy HH:mm",this.getFlight_date()+" "+this.getFlight_time());
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getFlight_date() {
			return flight_date;
		}
		public void setFlight_date(String flight_date) {
			this.flight_date = flight_date;
		}
		public String getFlight_time() {
			return flight_time;
		}
		public void setFlight_time(String flight_time) {
			this.flight_time = flight_time;
		}
		public Date getFlightDateTime() {
			return flightDateTime;
		}
		public void setFlightDateTime(Date flightDateTime) {
			this.flightDateTime = flightDateTime;
		}
		public boolean isIs_shared() {
			return is_shared;
		}
		public void setIs_shared(boolean is_shared) {
			this.is_shared = is_shared;
		}
		public boolean isIs_visibled() {
			return is_visibled;
		}
		public void setIs_visibled(boolean is_visibled) {
			this.is_visibled = is_visibled;
		}
		public String getAirline_code() {
			return airline_code;
		}
		public void setAirline_code(String airline_code) {
			this.airline_code = airline_code;
		}
		public String getFlight_number() {
			return flight_number;
		}
		public void setFlight_number(String flight_number) {
			this.flight_number = flight_number;
		}
		/**
		 * Gives "" in place of null, so callers can display or compare the value without checking;
		 * the getters below do the same.
		 */
		public String getStop_over1() {
			if(stop_over1==null){
				return "";
			}else{
				return stop_over1;
			}
		}
		/**
		 * Stores "" for null, while the _kh setters below keep null and rely on their getters to
		 * map it.
		 */
		public void setStop_over1(String stop_over1) {
			if(stop_over1==null){
				this.stop_over1 ="";
			}else{
				this.stop_over1 = stop_over1;
			}
		}
		public String getStop_over2() {
			if (stop_over2 == null) {
				return "";
			} else {
				return stop_over2;
			}
		}
		public void setStop_over2(String stop_over2) {
			if (stop_over2 == null) {
				this.stop_over2 = "";
			} else {
				this.stop_over2 = stop_over2;
			}
		}
		public String getFlight_remark() {
			return flight_remark;
		}
		public void setFlight_remark(String flight_remark) {
			this.flight_remark = flight_remark;
		}
		public String getRemark_complement() {
			return remark_complement;
		}
		public void setRemark_complement(String remark_complement) {
			this.remark_complement = remark_complement;
		}

		public String getStop_over1_kh() {
			if(stop_over1_kh==null){
				return "";
			}else{
				return stop_over1_kh;
			}
		}
		public void setStop_over1_kh(String stop_over1_kh) {
			this.stop_over1_kh = stop_over1_kh;
		}
		public String getStop_over2_kh() {
			if(stop_over2_kh==null){
				return "";
			}else{
				return stop_over2_kh;
			}
		}
		
		public void setStop_over2_kh(String stop_over2_kh) {
			this.stop_over2_kh = stop_over2_kh;
		}

		public List<SharedFlights> getShared_flights() {
			return shared_flights;
		}
		public void setShared_flights(List<SharedFlights> shared_flights) {
			this.shared_flights = shared_flights;
		}

	}
	/**
	 * Either list stays null when its key is missing from the JSON.
	 */
	public class Results{
		private List<FlightInfos> arrival;
		private List<FlightInfos> departure;
		
		public List<FlightInfos> getArrival() {
			return arrival;
		}
		public void setArrival(List<FlightInfos> arrival) {
			this.arrival = arrival;
		}
		public List<FlightInfos> getDeparture() {
			return departure;
		}
		public void setDeparture(List<FlightInfos> departure) {
			this.departure = departure;
		}
	}
	
	
	/**
	 * An extra airline code and flight number listed against a FlightInfos row.
	 */
	public class SharedFlights{
		private String airline_code;
		private String flight_number;
		
		public String getAirline_code() {
			return airline_code;
		}
		public void setAirline_code(String airline_code) {
			this.airline_code = airline_code;
		}
		public String getFlight_number() {
			return flight_number;
		}
		public void setFlight_number(String flight_number) {
			this.flight_number = flight_number;
		}
	}
}
