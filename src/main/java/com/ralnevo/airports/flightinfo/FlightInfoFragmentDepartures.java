/*
 * Shows one list of departing flights and keeps its scroll place across rebuilds of the fragment.
 * The state is held in static fields of this class and not shared with the arrivals class. Data
 * can be stored with refreshDataAfterViewCreated before the view exists; init applies it when the
 * list is built. refreshData fills the adapter and then either restores the saved row and offset
 * or, when isFirstTime is set, centers on the first flight after the airport time. Tapping a row
 * passes its flight to the departures detail screen through a static setter and starts that screen
 * for a result.
 */
package com.ralnevo.airports.flightinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex.FlightInfos;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.myalert.FlightInfoMyAlertAdapter;
import com.ralnevo.airportsproduction.R;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

import java.util.Date;
import java.util.List;

public class FlightInfoFragmentDepartures extends Fragment
{

    /**
     * The Context argument is not used.
     */
    public static FlightInfoFragmentDepartures newInstance(Context c)
    {
        return new FlightInfoFragmentDepartures();
    }

    FlightInfoMyAlertAdapter ad;
    ListView                  list;
    View                      layEmpty;
   
    /**
     * Static, so the saved first row and its pixel offset outlive any one instance and are shared
     * by all instances.
     */
    static int                                   top                      = 0;
    static int                                   index                    = 0;
    /**
     * Stored by refreshDataAfterViewCreated and applied in init.
     */
    static List<FlightInfos>                     flightInfosListPandding;
    static Date                                  airPortTime;
    static boolean                               isFirstTime              = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A clone of the inflater with the page indicator theme, so inflated views use that
        // theme's styles.
        LayoutInflater _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), com.viewpagerindicator.R.style.Theme_PageIndicatorDefaults));
        View view = _inflater.inflate(R.layout.fragment_flightinfo_departures, container, false);
       
        init(view);
        
        return view;

    }

     public void init(View view)
    {
         list = (ListView) view.findViewById(R.id.list);
         layEmpty = view.findViewById(R.id.layEmpty);
        ad = new FlightInfoMyAlertAdapter(getActivity());
        list.setAdapter(ad);
        // An empty type, where arrivals sets "arrival"; the adapter's code decides what this
        // changes.
        ad.type = "";
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Saved on scroll state changes; child 0's top gives the offset to pass back to
                // setSelectionFromTop.
                index = list.getFirstVisiblePosition();
                View v = list.getChildAt(0);
                top = (v == null) ? 0 : v.getTop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
      
        // Runs after the adapter is attached, because refreshData needs ad, list and layEmpty.
        if (flightInfosListPandding != null)
        {
            refreshData(flightInfosListPandding, airPortTime);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
               
                // The host activity must be a FlightinfoActivity, or the cast throws.
                FlightinfoActivity act = ((FlightinfoActivity) getActivity());
                act.setNoNeedToStopLoadData(true);
                // Set before the launch because the detail screen reads this static value.
                FlightinfoDetailDeparturesActivity.setFlightInfos(ad.getData().get(position));
                Intent in = new Intent(getActivity(), FlightinfoDetailDeparturesActivity.class);
                MySessionStore.setBoolean("noNeedToShowPubOnResume", true, act.getApplicationContext());
                startActivityForResult(in,0);

            }
        });

    }

  
     /**
      * Touches no view, so callers may use it before the fragment has a view.
      */
     public static void refreshDataAfterViewCreated(List<FlightInfos> flightInfos, Date _airPortTime)
     {
         flightInfosListPandding = flightInfos;
         airPortTime = _airPortTime;
     }
     
     public void refreshData(List<FlightInfos> flightInfos, Date _airPortTime)
    {
         ad.setData(flightInfos);
         ad.notifyDataSetChanged();
         // Shows the empty view when the adapter has no list or no rows; otherwise hides it and
         // restores or centers the scroll.
         if (ad.getData() == null || ad.getCount() <= 0)
         {
             layEmpty.setVisibility(View.VISIBLE);
         }
         else
         {
             layEmpty.setVisibility(View.GONE);
             if (flightInfos != null)
             {
                 if (isFirstTime)
                 {
                     scrollCenterByAirPortTime(_airPortTime);
                 }
                 else
                 {
                     list.setSelectionFromTop(index, top);
                 }
             }
         }
         
    }

     /**
      * When hiddenEmpty is true, the empty view stays hidden even with no rows; the rest is the
      * same as the two-argument form.
      */
     public void refreshData(List<FlightInfos> flightInfos, Date _airPortTime, boolean hiddenEmpty)
     {
         ad.setData(flightInfos);
         ad.notifyDataSetChanged();
         if (ad.getData() == null || ad.getCount() <= 0)
         {
             if(!hiddenEmpty)
                 layEmpty.setVisibility(View.VISIBLE);
             else
                 layEmpty.setVisibility(View.GONE);
             
         }
         else
         {
             layEmpty.setVisibility(View.GONE);
             if (flightInfos != null)
             {
                 if (isFirstTime)
                 {
                     scrollCenterByAirPortTime(_airPortTime);
                 }
                 else
                 {
                     list.setSelectionFromTop(index, top);
                 }
             }
         }
     }
     
    public void scrollCenterByAirPortTime(Date airPortTime_)
    {
        // Deferred with post until after layout, so the first and last visible positions match the
        // new data.
        list.post(new Runnable()
        {
            @Override
            public void run()
            {
                int visibleChildCount = list.getLastVisiblePosition() - list.getFirstVisiblePosition() + 1;
                List<FlightInfos> flightInfos = ad.getData();
                if (ad.getData() != null)
                {
                    // position of the first flight later than the airport time
                    int centerIndex = 0;
                    // Finds the first flight later than the airport time; an equal time counts as
                    // not later.
                    while (centerIndex < flightInfos.size() && !flightInfos.get(centerIndex).getDateTime().after(airPortTime_))
                    {
                        centerIndex++;
                    }

                    // With 20 rows, 4 visible and the first later flight at 10, index = 10 - 2 =
                    // 8; a small centerIndex makes the result negative.
                    index = centerIndex - visibleChildCount / 2;
                    top = 0;

                    list.setSelectionFromTop(index, top);

                }
            }
        });

    }

    /**
     * Leaves airPortTime and isFirstTime unchanged.
     */
    public static void clearState()
    {
        top = 0;
        index = 0;
        flightInfosListPandding = null;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Redraws the rows after the detail screen returns RESULT_OK.
            ad.notifyDataSetChanged();
            MyTool._log(new Exception(), "refresh urgentNotices");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
