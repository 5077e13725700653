/*
 * Shows the flights that have alerts on this device. reloadData builds a URL from the device id,
 * fetches and parses the list on an AsyncTask, and keeps flights whose alert key still has a value
 * in the session store. setDataToList then drops finished flights, sorts the rest by time and
 * switches between the list, progress, empty and no-network panels. Tapping a row hands the flight
 * to the arrival or departure detail screen through a static setter. An OK result from that screen
 * filters the current rows again without going to the network.
 */
package com.ralnevo.airports.myalert;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airports.flightinfo.FlightinfoActivity;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyAlertFragment extends Fragment {

	ListView list;
	View layEmptyList, layPgb,layNoNet;
	FlightInfoMyAlertAdapter ad;
	List<FlightinfoJsonRespondFromDalsanex.FlightInfos> data;
	public static MyAlertFragment newInstance(Context con) {
		return new MyAlertFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is inflated with the page-indicator theme through a cloned inflater, so its
		// styles resolve against that theme.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				getActivity(),
				com.viewpagerindicator.R.style.Theme_PageIndicatorDefaults);
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.fragment_myalert, container,
				false);
		init(view);
		return view;
	}

	public void init(View v) {
		layEmptyList = v.findViewById(R.id.layEmptyList);
		layNoNet=v.findViewById(R.id.layNoNet);
		layPgb = v.findViewById(R.id.layPgb);
		list = (ListView) v.findViewById(R.id.list);
		ad = new FlightInfoMyAlertAdapter(getActivity());
		list.setAdapter(ad);
		// The panels and adapter must be found before this call, because the task's callbacks
		// change their visibility.
		reloadData();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				FlightinfoActivity f = (FlightinfoActivity) getActivity();
				FlightinfoActivity.setNoNeedToStopLoadData(true);
				// arg2 indexes the adapter's filtered, sorted list, not the raw server response.
				FlightinfoJsonRespondFromDalsanex.FlightInfos info= ad.getData().get(arg2);
				MySessionStore.setBoolean("noNeedToShowPubOnResume",true,getContext());
				// The direction must not be null here; "arrival" picks the arrivals screen and any
				// other value picks departures.
				if (info.getDirection().equalsIgnoreCase("arrival")) {
					FlightinfoDetailArrivalsActivity.setFlightInfos(ad
							.getData().get(arg2));
					Intent intent = new Intent(getActivity(),
							FlightinfoDetailArrivalsActivity.class);
					startActivityForResult(intent, 0);
				} else {
					FlightinfoDetailDeparturesActivity.setFlightInfos(ad
							.getData().get(arg2));
					Intent intent = new Intent(getActivity(),
							FlightinfoDetailDeparturesActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result refreshes the list; a cancelled detail screen leaves it as it is.
		if (resultCode == getActivity().RESULT_OK) {
			refreshList();
		}
	}

	/**
	 * Works offline from the adapter's current rows, keeping those whose main key still has a
	 * stored value, then passes them through the same filtering and sorting. The adapter data must
	 * not be null here.
	 */
	public void refreshList() {
		List<FlightinfoJsonRespondFromDalsanex.FlightInfos> tmp = new ArrayList<>();
		for (FlightinfoJsonRespondFromDalsanex.FlightInfos info : ad.getData()) {
			String key = "";
			if (info.getDirection().equalsIgnoreCase("arrival")) {
				key = FlightinfoDetailArrivalsActivity.getKeyOfFlight(info);
			} else {
				key = FlightinfoDetailDeparturesActivity.getKeyOfFlight(info);
			}
			boolean hasAlert = MySessionStore.getString(key, getActivity())
					.length() > 0;
			if (hasAlert) {
				tmp.add(info);
			}
		}
		setDataToList(tmp);
	}

	public void setDataToList(List<FlightinfoJsonRespondFromDalsanex.FlightInfos> airportFlights) {
		// A null or empty list goes to the else branch, which shows the empty or no-network panel
		// instead.
		if (airportFlights != null && airportFlights.size() > 0) {
			data = new ArrayList<FlightinfoJsonRespondFromDalsanex.FlightInfos>();
			// Flights that have already arrived, taken off or been cancelled are left out
			for (FlightinfoJsonRespondFromDalsanex.FlightInfos i : airportFlights) {
				// A flight with no remark has no state yet, so it is always kept.
				if(i.getFlight_remark()==null) {
					data.add(i);
					continue;
				}
				boolean isFinish=i.getFlight_remark().equalsIgnoreCase("ARRIVED")||
						i.getFlight_remark().equalsIgnoreCase("TAKE OFF")||
						i.getFlight_remark().equalsIgnoreCase("CANCELLED")
						;
				if (!isFinish) {
					data.add(i);
				}
			}

			// Times are compared as text, so "09:05" comes before "14:30", but "9:05" would sort
			// after it; every flight time must be non-null.
			Collections.sort(data, new Comparator<FlightinfoJsonRespondFromDalsanex.FlightInfos>() {
				@Override
				public int compare(FlightinfoJsonRespondFromDalsanex.FlightInfos lhs,
								   FlightinfoJsonRespondFromDalsanex.FlightInfos rhs) {
					return (lhs.getFlight_time())
							.compareToIgnoreCase(rhs.getFlight_time());
				}
			});
			ad.setData(data);
			ad.notifyDataSetChanged();
			layEmptyList.setVisibility(View.GONE);
			layPgb.setVisibility(View.GONE);
		} else {
			ad.setData(null);
			ad.notifyDataSetChanged();
			layPgb.setVisibility(View.GONE);
			// With no rows, MyTool.isOnline chooses the panel: online shows the empty-list panel
			// and offline shows the no-network panel.
			if(MyTool.isOnline()) {
				layNoNet.setVisibility(View.GONE);
				layEmptyList.setVisibility(View.VISIBLE);
			}else{
				layEmptyList.setVisibility(View.GONE);
				layNoNet.setVisibility(View.VISIBLE);
			}
		}
	}

	public void reloadData() {
       // The device id fills the URL template, so the server returns alerts for this device only.
       String link=String.format(Constan.URL_GET_MY_ALERT,MyTool.getDeviceId(getActivity()));

		new AsyncTask<String, Void, MyAlertJsonRespondFromDalsanex>() {
			@Override
			protected MyAlertJsonRespondFromDalsanex doInBackground(String... params) {
				MyTool._log(new Exception(), "test  params[0]=" + params[0]);
				String json = MyTool.readDataFromUrl(params[0]);
				Gson myGson = new GsonBuilder().create();
				return myGson.fromJson(json, MyAlertJsonRespondFromDalsanex.class);
			}

			@Override
			protected void onPreExecute() {
				// Any exception from changing the panels is swallowed, so a failure here does not
				// stop the download.
				try {
					super.onPreExecute();
					layPgb.setVisibility(View.VISIBLE);
					layEmptyList.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

			@Override
			protected void onPostExecute(MyAlertJsonRespondFromDalsanex result) {
				List<FlightinfoJsonRespondFromDalsanex.FlightInfos> tmp = null;
				try {
					List<FlightinfoJsonRespondFromDalsanex.FlightInfos> airportFlights;
					if (result != null && !result.isIs_error()) {
						airportFlights =result.getResults();
					} else {
						airportFlights = null;
					}
					// The list is created before the loop. If the response was null or an error,
					// iterating the null list throws, the catch swallows it, and this empty list
					// reaches setDataToList.
					tmp=new ArrayList<>();
					// Keep only the flights that still have an alert stored on this device
					for (FlightinfoJsonRespondFromDalsanex.FlightInfos info : airportFlights) {
						String key, key2, key3;
						if (info.getDirection().equalsIgnoreCase("arrival")) {
							key = FlightinfoDetailArrivalsActivity.getKeyOfFlight(info);
							key2 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(info);
							key3 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(info);
						} else {
							key = FlightinfoDetailDeparturesActivity.getKeyOfFlight(info);
							key2 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(info);
							key3 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(info);
						}
						boolean hasAlert = MySessionStore.getString(key, getActivity()).length() > 0
								|| MySessionStore.getString(key2, getActivity()).length() > 0
								|| MySessionStore.getString(key3, getActivity()).length() > 0;
						if (hasAlert) {
							tmp.add(info);
						}
					}
				} catch (Exception e) {}
				setDataToList(tmp);
				super.onPostExecute(result);
			}
		}.execute(link);
	}
}
