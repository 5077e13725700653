/*
 * Builds a flight board with an arrivals tab and a departures tab in a ViewPager under a tab
 * indicator, plus a last-update label and an urgent-notice banner. The hosting FlightinfoActivity
 * drives it through onStartLoad or onStartReload, then refresh, onNoNet or search, and button
 * clicks are passed back to that activity. Each tab gets its data directly if the adapter has
 * already created the tab fragment; otherwise the data is parked through that tab class's static
 * refreshDataAfterViewCreated. Each time the view is created, an AsyncTask fetches urgent notices
 * and shows the first featured one as a clickable banner. The static isNoNet and strLastUpdate
 * carry state across view and fragment instances.
 */
package com.ralnevo.airports.flightinfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.FlightInfos;
import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.SharedFlights;
import com.ralnevo.airports.urgent_notice.UrgentNoticeDetailActivity;
import com.ralnevo.airports.urgent_notice.UrgentNoticeFragment;
import com.ralnevo.airports.urgent_notice.UrgentNoticeListJsonRespondFromDalsanex;
import com.ralnevo.airports.urgent_notice.UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice;
import com.ralnevo.airports.view.MyTextViewKhmer;
import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FlightInfoFragmentV2 extends Fragment {

	/**
	 * Tab title resources. The array length is the page count, and index 0 (arrivals) and index 1
	 * (departures) must match the cases in the adapter's getItem.
	 */
	private static final int[] CONTENT = new int[] { R.string.arrivals,
			R.string.departures };

	ViewPager pager;
	TabPageIndicator indicator;
	FlightInfoFragmentAdapter fragmentAd;
	View btnSmallRightTopLeft;
	View pgbSmallRightTopLeft;
	TextView tvLastUpdate;
	TextView tvUrgent;
	int currentPageIndex = 0;
	/**
	 * Static so it survives view recreation; onCreateView re-applies the no-network layout while
	 * it is true, and refresh clears it.
	 */
	static boolean isNoNet;
	View layNoNet;
	View layPgb;
	/**
	 * Both tab fields are assigned only inside the adapter's getItem, so they stay null until the
	 * pager has created that page.
	 */
	FlightInfoFragmentArrivals flightArrivals;
	FlightInfoFragmentDepartures flightDepartures;
	/**
	 * Cached label text. onDestroyView nulls it, so the next onCreateView passes null and the
	 * label is rebuilt from the current time.
	 */
	static String strLastUpdate;

	public static FlightInfoFragmentV2 newInstance(Context context) {
		return new FlightInfoFragmentV2();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Checked by setViewUrgentNoticeFeature so a notice load finishing after destruction
		// leaves the views alone.
		isDestroyed = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * Force use of the style const
		 */
		LayoutInflater inf = inflater.cloneInContext(new ContextThemeWrapper(
				getActivity(), com.viewpagerindicator.R.style.StyledIndicators));
		// The cloned inflater wraps the activity in the StyledIndicators theme, so the
		// TabPageIndicator inflated here takes those style attributes whatever theme the activity
		// uses.
		View root = inf.inflate(R.layout.fragment_flightinfo, container, false);

		pager = (ViewPager) root.findViewById(R.id.pager);
		fragmentAd = new FlightInfoFragmentAdapter(
				FlightInfoFragmentV2.this.getChildFragmentManager());
		pager.setAdapter(fragmentAd);
		indicator = (TabPageIndicator) root.findViewById(R.id.indicator);
		// setViewPager builds its tabs from the pager's adapter, so the adapter must be set first.
		indicator.setViewPager(pager);

		// locate some main views
		btnSmallRightTopLeft = root.findViewById(R.id.btnRefresh);
		pgbSmallRightTopLeft = root.findViewById(R.id.pgbSmall);
		tvLastUpdate = (TextView) root.findViewById(R.id.tvLastUpdate);
		tvUrgent = (TextView) root.findViewById(R.id.tvUrgent);

		// The selected airport comes from the session store; any value other than the three known
		// constants gets the same label as PP.
		int airport = MySessionStore.getInt("airport_selected",
				getActivity());

		TextView textView = (TextView) root.findViewById(R.id.tvAirport);
		if (airport == FlightinfoActivity.PP) {
			textView.setText(getString(R.string.phnom_peng));
		} else if (airport == FlightinfoActivity.SR) {
			textView.setText(getString(R.string.siem_reap));
		} else if (airport == FlightinfoActivity.SH) {
			textView.setText(getString(R.string.preak_sihanouk));
		} else {
			textView.setText(getString(R.string.phnom_peng));
		}
		// register some event views
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBtnAirport(v);
			}
		});

		// The top refresh button and the reload button of the no-network layout both end in the
		// activity's onClickBtnRefresh.
		root.findViewById(R.id.btnRefresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickBtnRefresh(v);
					}
				});
		root.findViewById(R.id.btnReload).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickBtnRefresh(v);
					}
				});

		// init noNet feature
		layNoNet = root.findViewById(R.id.layNoNet);
		layPgb = root.findViewById(R.id.layPgb);
		// end init noNet feature

		fragmentAd.notifyDataSetChanged();
		// Right after onDestroyView this passes null, so when online the label is stamped with the
		// current time.
		updateTextViewLastUpdate(strLastUpdate);
		currentPageIndex = MySessionStore.getInt("currentPageIndex",
				getActivity());
		// Restores the tab last chosen, which the listener below stores under the same key; page 0
		// is already the default.
		if (currentPageIndex != 0) {
			pager.setCurrentItem(currentPageIndex);
		}
		// The indicator registers itself as the pager's listener in setViewPager and forwards page
		// events, so the listener is attached to the indicator to avoid replacing it.
		indicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						MySessionStore.setInt("currentPageIndex", position,
								getActivity());
					}
				});
		// Re-shows the no-network layout when a recreated view follows an earlier failure.
		if (isNoNet)
			onNoNet();

		// The notice list is fetched again on every view creation, not only once per fragment.
		new LoadUrgentNotice()
				.execute("http://notices.example/api_v01/get-notifications.php");

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		strLastUpdate = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onNoNet() {
		if (!isAdded()) return; // a board no longer shown: the next one loads anew
		// Recorded before touching the views so a view created later also opens in the no-network
		// state.
		isNoNet = true;
		layNoNet.setVisibility(View.VISIBLE);
		layPgb.setVisibility(View.GONE);
		pgbSmallRightTopLeft.setVisibility(View.GONE);
		btnSmallRightTopLeft.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		// With null and no connection, this blanks the last-update label.
		updateTextViewLastUpdate();
	}

	public void onClickBtnRefresh(View view) {
		((FlightinfoActivity) getActivity()).onClickBtnRefresh(view);
	}

	private void refreshArrivals(List<FlightInfos> data, Date lastUpdate) {
		MyTool._log(new Exception());
		flightArrivals.refreshData(data, lastUpdate);
	}

	/**
	 * Unlike the two-argument form, this one handles a tab not yet created by parking the data
	 * statically instead of failing on the null field.
	 */
	private void refreshArrivals(List<FlightInfos> data, Date lastUpdate,
								 boolean isSameThread) {
		MyTool._log(new Exception());
		if (flightArrivals == null) // the pager has not made the tab yet: it takes the data when its view is created
			FlightInfoFragmentArrivals.refreshDataAfterViewCreated(data, lastUpdate);
		else
			flightArrivals.refreshData(data, lastUpdate, isSameThread);
	}

	private void refreshDepartures(List<FlightInfos> data, Date lastUpdate) {
		flightDepartures.refreshData(data, lastUpdate);
	}

	private void refreshDepartures(List<FlightInfos> data, Date lastUpdate,
								   boolean isSameThread) {
		if (flightDepartures == null)
			FlightInfoFragmentDepartures.refreshDataAfterViewCreated(data, lastUpdate);
		else
			flightDepartures.refreshData(data, lastUpdate, isSameThread);
	}

	/**
	 * Touches only the two tab classes' static state, not this fragment's views, so it can run
	 * before onCreateView; each tab takes its list when its view is created.
	 */
	public void refreshAfterViewCreated(FlightinfoJsonRespondFromDalsanex dataFromJson) {
		FlightInfoFragmentArrivals.refreshDataAfterViewCreated(
				dataFromJson.getResults().getArrival(),
				dataFromJson.getLastupdate());
		FlightInfoFragmentDepartures.refreshDataAfterViewCreated(
				dataFromJson.getResults().getDeparture(),
				dataFromJson.getLastupdate());
	}

	/**
	 * Needs onCreateView to have run, because every view field is used directly. It hides both
	 * progress layouts, shows the pager and pushes each list with isSameThread false.
	 */
	public void refresh(FlightinfoJsonRespondFromDalsanex dataFromJson) {
		isNoNet = false;
		layNoNet.setVisibility(View.GONE);
		layPgb.setVisibility(View.GONE);
		btnSmallRightTopLeft.setVisibility(View.VISIBLE);
		pgbSmallRightTopLeft.setVisibility(View.GONE);
		pager.setVisibility(View.VISIBLE);

		refreshArrivals(dataFromJson.getResults().getArrival(),
				dataFromJson.getLastupdate(), false);
		refreshDepartures(dataFromJson.getResults().getDeparture(),
				dataFromJson.getLastupdate(), false);
		updateTextViewLastUpdate();
	}

	/**
	 * With null: when online, builds "updated today at" plus the current HH:mm (for example, at
	 * 14:05 the suffix is "14:05"), shows it and caches it; when offline, shows nothing. With
	 * text: when online, shows and caches it; when offline, shows nothing but keeps the old cache.
	 */
	public void updateTextViewLastUpdate(String data) {
		if (data == null) {
			if (MyTool.isOnline()) {
				strLastUpdate = getString(R.string.updated_today_at)
						+ " "
						+ MyTool.FormatDate(new Date(),
						"HH:mm");
				tvLastUpdate.setText(strLastUpdate);
			} else {
				tvLastUpdate.setText("");
			}

		} else {
			if (MyTool.isOnline()) {
				tvLastUpdate.setText(data);
				strLastUpdate = data;
			} else {
				tvLastUpdate.setText("");
			}
		}
	}

	public void updateTextViewLastUpdate() {
		updateTextViewLastUpdate(null);
	}

	/**
	 * A first load sets isFirstTime on both tab classes and shows the full-screen progress layout.
	 * A reload clears the flags and shows only the small spinner.
	 */
	public void onStartLoad() {
		FlightInfoFragmentArrivals.isFirstTime = true;
		FlightInfoFragmentDepartures.isFirstTime = true;
		pgbSmallRightTopLeft.setVisibility(View.VISIBLE);
		btnSmallRightTopLeft.setVisibility(View.GONE);
		layPgb.setVisibility(View.VISIBLE);
		layNoNet.setVisibility(View.GONE);
	}

	public void onStartReload() {
		FlightInfoFragmentArrivals.isFirstTime = false;
		FlightInfoFragmentDepartures.isFirstTime = false;
		pgbSmallRightTopLeft.setVisibility(View.VISIBLE);
		btnSmallRightTopLeft.setVisibility(View.GONE);
	}

	public void onClickBtnAirport(View view) {
		((FlightinfoActivity) getActivity()).onClickBtnAirport(view);
	}

	/**
	 * A state pager adapter may destroy pages and later call getItem again, and each call replaces
	 * flightArrivals or flightDepartures with the new instance.
	 */
	class FlightInfoFragmentAdapter extends FragmentStatePagerAdapter {

		public FlightInfoFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			MyTool._log(new Exception());
			switch (position) {
				case 0:
					return flightArrivals = FlightInfoFragmentArrivals
							.newInstance(getActivity());
				case 1:
					return flightDepartures = FlightInfoFragmentDepartures
							.newInstance(getActivity());
			}
			// Not reached while getCount returns CONTENT.length, which limits positions to 0 and
			// 1.
			return null;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Below API 16, titles pass through MyTextViewKhmer.getKhRender().unicodeRender before
			// they are shown; newer versions use the plain string.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				return MyTextViewKhmer.getKhRender().unicodeRender(
						getString(CONTENT[position % CONTENT.length]));
			} else {
				return getString(CONTENT[position % CONTENT.length]);
			}
		}
	}

	/**
	 * search with new method
	 *
	 * @param dataFromJson
	 * @param keyStr
	 */
	public void search(FlightinfoJsonRespondFromDalsanex dataFromJson, String keyStr) {
		// Both tab classes' state is cleared first, whichever exit the search takes below.
		FlightInfoFragmentArrivals.clearState();
		FlightInfoFragmentDepartures.clearState();
		// Null key or null data, or a key made only of whitespace such as "  ", ends here. With
		// data present, both tabs then get null lists. An empty "" key does not match this test
		// and shows the full lists further down.
		if (dataFromJson == null || keyStr == null || (keyStr.length() > 0 && keyStr.trim().length() == 0)) {
			// there is no data to search
			if (dataFromJson != null) {
				refreshArrivals(null, dataFromJson.getLastupdate(), true);
				refreshDepartures(null, dataFromJson.getLastupdate(), true);
			}
			return;
		}
		// create regarded as list to store best result
		List<FlightInfos> bestResultArrival = dataFromJson.getResults()
				.getArrival() != null ? dataFromJson.getResults().getArrival() : new ArrayList<FlightInfos>();
		keyStr = keyStr.trim();
		// Reached only by the empty key, which shows both unfiltered lists.
		if (keyStr.length() == 0) {
			refreshArrivals(dataFromJson.getResults().getArrival(),
					dataFromJson.getLastupdate(), true);
			refreshDepartures(dataFromJson.getResults().getDeparture(),
					dataFromJson.getLastupdate(), true);
			return;
		}
		// The key is split on single spaces, so "pg  123" gives "pg", "", "123". An empty key
		// matches every item, because indexOf("") is 0, so it keeps the current result unchanged.
		String[] keys = keyStr.split(" ");
		// Each key filters the result of the previous key, so every key must match. An item is
		// kept when its airline code, a shared flight's airline code or number, its flight number,
		// or either stop-over starts with the key.
		for (String keyItem : keys) {
			keyItem = keyItem.trim().toLowerCase();
			List<FlightInfos> listSearched = new ArrayList<FlightInfos>();
			// The contains checks keep an item from being added twice when several of its fields
			// match the same key.
			for (FlightInfos item : bestResultArrival) {
				if (item.getAirline_code().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item)) {
						listSearched.add(item);
					}
				}
				if (item.getShared_flights().size() > 0) {
					for (SharedFlights item2 : item.getShared_flights()) {
						if (item2.getAirline_code().toLowerCase()
								.indexOf(keyItem) == 0) {
							if (!listSearched.contains(item)) {
								listSearched.add(item);
							}
							// Stops at the first shared airline match; the next loop still checks
							// the shared flight numbers on its own.
							break;
						}
					}
					for (SharedFlights item2 : item.getShared_flights()) {
						if (item2.getFlight_number().indexOf(keyItem) == 0) {
							if (!listSearched.contains(item)) {
								listSearched.add(item);
							}
						}
					}
				}
				if (item.getFlight_number().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item)) {
						listSearched.add(item);
					}
				}
				if (item.getStop_over1().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item))
						listSearched.add(item);
				}
				if (item.getStop_over2().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item))
						listSearched.add(item);
				}
			}
			// store the last result
			bestResultArrival = listSearched;
		}

		// A second pass over the full arrival list adds, with each key on its own rather than
		// narrowed, items where the key starts a word inside a stop-over. For example, stop_over1
		// "abc-def" and key "def" give indexOf("-def") = 3 > 0; a match at position 0 was already
		// covered by the prefix pass.
		if (dataFromJson.getResults().getArrival() != null)
		for (String keyItem : keys) {
			keyItem = keyItem.trim().toLowerCase();
			for (FlightInfos item : dataFromJson.getResults().getArrival()) {
				if (item.getStop_over1().toLowerCase().indexOf(" " + keyItem) > 0
						|| item.getStop_over2().toLowerCase()
						.indexOf(" " + keyItem) > 0
						|| item.getStop_over1().toLowerCase()
						.indexOf("-" + keyItem) > 0
						|| item.getStop_over2().toLowerCase()
						.indexOf("-" + keyItem) > 0) {
					// bestResultArrival is the new list from the last key pass here, so these
					// additions leave the source arrival list unchanged.
					if (!bestResultArrival.contains(item))
						bestResultArrival.add(item);
				}
			}
		}
		// Results are ordered by comparing the flight_time strings lexically, ignoring case.
		Collections.sort(bestResultArrival, new Comparator<FlightInfos>() {

			@Override
			public int compare(FlightInfos lhs, FlightInfos rhs) {
				return lhs.getFlight_time().compareToIgnoreCase(
						rhs.getFlight_time());
			}
		});
		// isSameThread is true on every search path, while refresh passes false.
		refreshArrivals(bestResultArrival, dataFromJson.getLastupdate(), true);

		List<FlightInfos> bestResultDeparture = dataFromJson.getResults()
				.getDeparture() != null ? dataFromJson.getResults().getDeparture() : new ArrayList<FlightInfos>();
		if (keyStr.trim().length() == 0) {
			List<FlightInfos> listDeparture = new ArrayList<FlightInfos>();
			for (FlightInfos item : bestResultDeparture) {
				listDeparture.add(item);
			}
			refreshDepartures(listDeparture, dataFromJson.getLastupdate(), true);
			return;
		}
		// Departures go through the same key-by-key prefix narrowing as arrivals.
		for (String keyItem : keys) {

			keyItem = keyItem.trim().toLowerCase();
			List<FlightInfos> listSearched = new ArrayList<FlightInfos>();
			for (FlightInfos item : bestResultDeparture) {
				if (item.getAirline_code().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item)) {
						listSearched.add(item);
					}
				}
				if (item.getShared_flights().size() > 0) {
					for (SharedFlights item2 : item.getShared_flights()) {
						if (item2.getAirline_code().toLowerCase()
								.indexOf(keyItem) == 0) {
							if (!listSearched.contains(item)) {
								listSearched.add(item);
							}
							break;
						}
					}
					for (SharedFlights item2 : item.getShared_flights()) {
						if (item2.getFlight_number().indexOf(keyItem) == 0) {
							if (!listSearched.contains(item)) {
								listSearched.add(item);
							}
						}
					}
				}
				if (item.getFlight_number().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item)) {
						listSearched.add(item);
					}
				}
				if (item.getStop_over1().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item))
						listSearched.add(item);
				}
				if (item.getStop_over2().toLowerCase().indexOf(keyItem) == 0) {
					if (!listSearched.contains(item))
						listSearched.add(item);
				}
			}
			bestResultDeparture = listSearched;
		}
		// The same stop-over word pass as for arrivals, run over the full departure list.
		if (dataFromJson.getResults().getDeparture() != null)
		for (String keyItem : keys) {
			keyItem = keyItem.trim().toLowerCase();

			for (FlightInfos item : dataFromJson.getResults().getDeparture()) {
				if (item.getStop_over1().toLowerCase().indexOf(" " + keyItem) > 0
						|| item.getStop_over2().toLowerCase()
						.indexOf(" " + keyItem) > 0
						|| item.getStop_over1().toLowerCase()
						.indexOf("-" + keyItem) > 0
						|| item.getStop_over2().toLowerCase()
						.indexOf("-" + keyItem) > 0) {
					if (!bestResultDeparture.contains(item))
						bestResultDeparture.add(item);
				}
			}
		}
		// Departures are sorted by the same flight_time string comparison.
		Collections.sort(bestResultDeparture, new Comparator<FlightInfos>() {

			@Override
			public int compare(FlightInfos lhs, FlightInfos rhs) {
				return lhs.getFlight_time().compareToIgnoreCase(
						rhs.getFlight_time());
			}
		});
		refreshDepartures(bestResultDeparture, dataFromJson.getLastupdate(),
				true);
	}

	/**
	 * Opens the notice detail screen. The id is sent as a String extra, and KEY_IS_FROM_PUSH is
	 * false because the screen is opened from this banner.
	 */
	private void openDetailUrgentNotice(
			UrgentNotice urgentNotice) {
		Intent intent = new Intent(getActivity(),
				UrgentNoticeDetailActivity.class);
		intent.putExtra(UrgentNoticeDetailActivity.KEY_ID, urgentNotice.getId()
				+ "");
		intent.putExtra(GCMIntentService.KEY_IS_FROM_PUSH, false);
		startActivity(intent);
	}

	class LoadUrgentNotice
			extends
			AsyncTask<String, Void, UrgentNoticeListJsonRespondFromDalsanex> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception while reading or parsing gives null, which onPostExecute treats the same
		 * as an error response.
		 */
		@Override
		protected UrgentNoticeListJsonRespondFromDalsanex doInBackground(
				String... params) {
			try {
				String data = MyTool.readDataFromUrl(params[0]);
				Gson gson = new GsonBuilder()
						.create();
				UrgentNoticeListJsonRespondFromDalsanex dalsanex = gson.fromJson(data,
						UrgentNoticeListJsonRespondFromDalsanex.class);
				return dalsanex;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(
				UrgentNoticeListJsonRespondFromDalsanex result) {
			super.onPostExecute(result);
			// The banner is hidden first and stays hidden on a null result, an error flag or any
			// exception below.
			tvUrgent.setVisibility(View.GONE);
			try {
				if (result == null || result.isIs_error()) {

					return;
				}

				// The list is stored in UrgentNoticeFragment's static field, so that class reads
				// the same list.
				UrgentNoticeFragment.urgentNotices = result.getResult();

				setViewUrgentNoticeFeature(getUrgentNoticeFeature(UrgentNoticeFragment.urgentNotices));
			} catch (Exception e) {
			}
		}

	}

	private boolean isDestroyed = false;

	/**
	 * The click listener is set even when the notice is null, but the banner is then hidden, so it
	 * cannot be clicked.
	 */
	private void setViewUrgentNoticeFeature(
			final UrgentNotice urgentNotice) {
		if (!isDestroyed) {
			tvUrgent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openDetailUrgentNotice(urgentNotice);
				}
			});
			this.urgentNotice = urgentNotice;
			if (urgentNotice == null) {
				tvUrgent.setVisibility(View.GONE);
			} else {
				tvUrgent.setVisibility(View.VISIBLE);
				tvUrgent.setText(urgentNotice.getTitle());
			}
		}
	}

	private UrgentNotice urgentNotice;

	/**
	 * Returns the first featured notice in list order, or null when the list is null or has no
	 * featured item.
	 */
	private UrgentNotice getUrgentNoticeFeature(
			List<UrgentNotice> result) {
		if (result == null) {
			return null;
		}
		for (int i = 0; i < result.size(); i++) {
			UrgentNotice urgentNotice = result.get(i);
			if (urgentNotice.isIs_featured()) {
				return urgentNotice;
			}
		}
		return null;
	}
}
