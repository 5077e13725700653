/*
 * Fragment listing urgent notices. onCreateView inflates with a themed inflater; init wires the
 * adapter and starts reloadData, whose AsyncTask fetches and parses the list and passes it to
 * setDataToList. That method stores the list in the static urgentNotices and shows either the list
 * or the no-data text. A click looks the notice up by position and opens
 * UrgentNoticeDetailActivity with its id and a false push flag.
 */
package com.ralnevo.airports.urgent_notice;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airportsproduction.GCMIntentService;
import com.ralnevo.airportsproduction.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MyTool;

import java.util.List;

public class UrgentNoticeFragment extends Fragment
{
	private View layPgb;
	ListView listView;
	UrgentNoticeAdapter ad;
	TextView tvNoData;
	/**
	 * Static, so it is shared by every instance. Clicks index into it, and setDataToList sets it
	 * and the adapter's data from the same list so positions match.
	 */
	public static List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> urgentNotices;

	/**
	 * The context argument is not used.
	 */
	public static UrgentNoticeFragment newInstance(Context context)
	{
		return new UrgentNoticeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Clones the inflater with the page-indicator theme so the layout resolves its attributes
		// from that theme.
		LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.viewpagerindicator.R.style.Theme_PageIndicatorDefaults));
		View view = localInflater.inflate(R.layout.fragment_urgent_list, container, false);
		init(view);
		return view;
	}

	public void init(View view)
	{
		layPgb = view.findViewById(R.id.layPgb);
		listView = (ListView) view.findViewById(R.id.listView);
		tvNoData = (TextView) view.findViewById(R.id.tvNoData);
		ad = new UrgentNoticeAdapter(getActivity());
		listView.setAdapter(ad);
		reloadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Same list the adapter shows, so position selects the row that was tapped.
				UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice urgentNotice = urgentNotices.get(position);
				openDetail(urgentNotice);
			}
		});
	}

	private void openDetail(UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice urgentNotice)
	{
		Intent i = new Intent(getActivity(), UrgentNoticeDetailActivity.class);
		// Appending "" makes the int a String, because the detail activity reads the id with
		// getString.
		i.putExtra(UrgentNoticeDetailActivity.KEY_ID, urgentNotice.getId() + "");
		// false keeps the detail screen from opening FlightinfoActivity when it closes.
		i.putExtra(GCMIntentService.KEY_IS_FROM_PUSH, false);
		startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setDataToList(List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> list)
	{
		urgentNotices = list;
		// Null and empty are handled alike: the list is hidden, the no-data text is shown and the
		// adapter is cleared so getCount returns 0.
		if (list != null && list.size() > 0)
		{
			listView.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			ad.setData(urgentNotices);
			ad.notifyDataSetChanged();
		}
		else
		{
			listView.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			ad.setData(null);
			ad.notifyDataSetChanged();
		}
	}

	public void reloadData()
	{
		new AsyncTask<String, Void, UrgentNoticeListJsonRespondFromDalsanex>()
		{

			@Override
			protected UrgentNoticeListJsonRespondFromDalsanex doInBackground(String... params)
			{
				MyTool._log(new Exception(), "test UrgentNoticeListJsonRespondFromDalsanex params[0]=" + params[0]);
				try
				{
					String json = MyTool.readDataFromUrl(params[0]);
					MyTool._log(new Exception(), "test UrgentNoticeListJsonRespondFromDalsanex json=" + json);
					Gson gson = new GsonBuilder().create();
					return gson.fromJson(json, UrgentNoticeListJsonRespondFromDalsanex.class);
				} catch (Exception e)
				{
					MyTool._log(new Exception(), "test UrgentNoticeListJsonRespondFromDalsanex ee=" + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPreExecute()
			{
				// Exceptions here are swallowed, so a failure still lets the task run.
				try
				{
					layPgb.setVisibility(View.VISIBLE);
					MyTool._log(new Exception(), "test onPreExecute");
					super.onPreExecute();
				} catch (Exception e)
				{
				}
			}

			@Override
			protected void onPostExecute(UrgentNoticeListJsonRespondFromDalsanex json)
			{
				super.onPostExecute(json);
				MyTool._log(new Exception(), "test onPostExecute");
				layPgb.setVisibility(View.GONE);
				// Stays null after a failed fetch, an error response or an exception, which leads
				// to the no-data view.
				List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> list = null;
				if (json != null)
				{
					try
					{
						if (!json.isIs_error())
						{
							list = json.getResult();
						}
					} catch (Exception e)
					{
					}
				}

				setDataToList(list);
			}
		}.execute("http://api.example/api_v01/get-notifications.php");
	}
}
