/*
 * Keeps a list of flights in the file "alert_list.json" as Gson JSON. Every add or remove reads
 * the whole file, changes the list in memory and writes the whole list back; nothing is cached
 * between calls. addFlightToAlertList replaces any entry with the same id, so a flight appears at
 * most once, while removeMyFlight drops the first matching entry. Gson is built with version 1.0
 * for both reading and writing, so fields annotated with a higher @Since version are skipped both
 * ways.
 */
package com.ralnevo.airports.myalert;

import android.content.Context;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MyTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlertList {
    List<FlightinfoJsonRespondFromDalsanex.FlightInfos> flight_infos;

    public List<FlightinfoJsonRespondFromDalsanex.FlightInfos> getFlight_infos() {
        return flight_infos;
    }

    public void setFlight_infos(List<FlightinfoJsonRespondFromDalsanex.FlightInfos> flight_infos) {
        this.flight_infos = flight_infos;
    }

    /**
     * A flight that is already stored moves to the end of the list, because its old entry is
     * dropped before the new one is appended.
     */
    public static void addFlightToAlertList(FlightinfoJsonRespondFromDalsanex.FlightInfos myFlight,Context con){
        AlertList myFlighstList=readMyFlight(con);
        if(myFlighstList==null){
            myFlighstList=new AlertList();
            myFlighstList.setFlight_infos(new ArrayList<FlightinfoJsonRespondFromDalsanex.FlightInfos>());
        }
        for(FlightinfoJsonRespondFromDalsanex.FlightInfos flight:myFlighstList.getFlight_infos()){
            if(flight.get_id()==myFlight.get_id()){
                // The break is required: removing from the list inside a for-each and then
                // continuing would throw ConcurrentModificationException.
                myFlighstList.getFlight_infos().remove(flight);
                break;
            }
        }
        myFlighstList.getFlight_infos().add(myFlight);
        addMyFlight(myFlighstList,con);
    }

    private static boolean addMyFlight(AlertList alertList,Context con){
        String jsonToDevice = new GsonBuilder().setVersion(1.0).create().toJson(alertList, AlertList.class);
        MyTool.writeTextToFile(con, "alert_list.json", jsonToDevice);
        return true;
    }

    /**
     * Returns null when the file holds no text, since Gson returns null for null or empty input;
     * callers check for that.
     */
    public static AlertList readMyFlight(Context con) {
        // Makes sure the app's files directory exists before the read.
        File myFile = new File(con.getFilesDir().getAbsolutePath());
        if (!myFile.exists())
            myFile.mkdir();
        String jsonData = MyTool.readTextFileInContext(con, "alert_list.json");

        Gson myGson = new GsonBuilder().setVersion(1.0).create();
        return myGson.fromJson(jsonData, AlertList.class);
    }
    public static  boolean  removeMyFlight(FlightinfoJsonRespondFromDalsanex.FlightInfos flightToRemove,Context con){
        AlertList aList=readMyFlight(con);
        // An empty store has nothing to remove, so this still reports success.
        if(aList==null)return true;
        for(FlightinfoJsonRespondFromDalsanex.FlightInfos f:aList.getFlight_infos()){
            if(f.get_id()==flightToRemove.get_id()){
                aList.getFlight_infos().remove(f);
                break;
            }
        }
        addMyFlight(aList,con);
        return true;
    }
}
