/*
 * Fills each row of the alert list with one flight. The flight code and any shared-flight codes
 * rotate in one ViewFlipper, and a second stop-over rotates with the first when one is given. The
 * row also shows the date and time, a colour-coded remark and an alarm icon. Language follows the
 * "isKh" session flag, which is read for each row. The icon is shown when the session store holds
 * a non-empty value under the flight's key. Callers must set the list through setData and read
 * rows back through getData, because getItem returns null.
 */
package com.ralnevo.airports.myalert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralnevo.airports.flightinfo.FlightinfoJsonRespondFromDalsanex;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailArrivalsActivity;
import com.ralnevo.airports.flightinfo.detail.FlightinfoDetailDeparturesActivity;
import com.ralnevo.airports.tools.DateTimeUtil;
import com.ralnevo.airportsproduction.Constan;
import com.ralnevo.airportsproduction.R;
import com.dalsanex.MyBaseAdapter;
import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;

import java.util.List;

public class FlightInfoMyAlertAdapter extends MyBaseAdapter {
    Context con;
    /**
     * Used only for flights that carry no direction; it is then compared with "arrival", so it
     * must be set before such rows are drawn.
     */
    public String type;

    public FlightInfoMyAlertAdapter(Context context) {
        super(context);
        con = context;
    }

    public List<FlightinfoJsonRespondFromDalsanex.FlightInfos> getData() {
        return data;
    }

    public void setData(List<FlightinfoJsonRespondFromDalsanex.FlightInfos> data) {
        this.data = data;
    }

    /**
     * A null list makes getCount return 0, so the list shows no rows.
     */
    List<FlightinfoJsonRespondFromDalsanex.FlightInfos> data;

    /**
     * Cached in the row view's tag so that recycled rows skip the findViewById lookups.
     */
    class Holder {
        ViewFlipper vfCode;
        ViewFlipper vfDesc;
        TextView tvDate;
        TextView tvTime;
        TextView tvRemark;
        ImageView imAlarm;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    private int currentPageIndex = -1;

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final Holder myHolder;
        // A new row is inflated and its flip animations are loaded only here; recycled rows reuse
        // them.
        if (convertView == null) {
            myHolder = new Holder();
            view = inflater.inflate(R.layout.fragment_flightinfo_arrivales_row, null);
            myHolder.imAlarm = (ImageView) view.findViewById(R.id.imAlarm);
            myHolder.vfCode = (ViewFlipper) view.findViewById(R.id.vfCode);
            myHolder.vfDesc = (ViewFlipper) view.findViewById(R.id.vfDesc);
            myHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            myHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            myHolder.tvRemark = (TextView) view.findViewById(R.id.tvRemark);
            myHolder.vfCode.setInAnimation(AnimationUtils.loadAnimation(con, R.anim.push_up_in));
            myHolder.vfCode.setOutAnimation(AnimationUtils.loadAnimation(con, R.anim.push_up_out));
            myHolder.vfDesc.setInAnimation(AnimationUtils.loadAnimation(con,  R.anim.push_up_in));
            myHolder.vfDesc.setOutAnimation(AnimationUtils.loadAnimation(con, R.anim.push_up_out));
            view.setTag(myHolder);
        } else {
            view = convertView;
            myHolder = (Holder) view.getTag();
        }
        boolean isKh= MySessionStore.getBoolean("isKh",con);
        // A recycled row still holds the previous flight's codes and may still be flipping, so it
        // is stopped and emptied before new codes are added.
        myHolder.vfCode.stopFlipping();
        myHolder.vfCode.removeAllViews();
        myHolder.vfCode.refreshDrawableState();
        FlightinfoJsonRespondFromDalsanex.FlightInfos i = data.get(position);

        TextView codeTv = (TextView) inflater.inflate(R.layout.tv_code, null);
        myHolder.vfCode.addView(codeTv);
        codeTv.setText(i.getAirline_code() + " " + i.getFlight_number());

        // For example, "AB 100" with two shared flights gives three children that cycle; with no
        // shared flights the single code stays still. The shared-flight list must not be null.
        if (i.getShared_flights().size() > 0) {
            for (FlightinfoJsonRespondFromDalsanex.SharedFlights shred : i.getShared_flights()) {
                codeTv = (TextView) inflater.inflate(R.layout.tv_code, null);
                myHolder.vfCode.addView(codeTv);
                codeTv.setText(shred.getAirline_code() + " " + shred.getFlight_number());
            }
            myHolder.vfCode.startFlipping();
        }

        myHolder.vfDesc.stopFlipping();
        myHolder.vfDesc.removeAllViews();
        myHolder.vfDesc.refreshDrawableState();
        TextView descTv = (TextView) inflater.inflate(R.layout.tv_desc, null);
        myHolder.vfDesc.addView(descTv);
        descTv.setText(isKh ? i.getStop_over1_kh() : i.getStop_over1());
        // A second stop-over is added, and flipping starts, only when its text is non-empty;
        // otherwise the first stop-over stays still.
        if (i.getStop_over2() != null && i.getStop_over2().length() > 0) {
            descTv = (TextView) inflater.inflate(R.layout.tv_desc, null);
            myHolder.vfDesc.addView(descTv);
            descTv.setText(isKh ? i.getStop_over2_kh() : i.getStop_over2());
            myHolder.vfDesc.startFlipping();
        }

        String remark = i.getFlight_remark();
        if (remark != null) {
            // ARRIVED and TAKE OFF use the arrived colour, CANCELLED uses the cancelled colour,
            // and any other remark uses the estimated colour, ignoring case.
            int rColor = (remark.equalsIgnoreCase("ARRIVED") || remark.equalsIgnoreCase("TAKE OFF")) ? con.getResources().getColor(R.color.text_color_arrived) : remark.equalsIgnoreCase("CANCELLED") ? con.getResources().getColor(R.color.text_color_canceled) : con.getResources().getColor(R.color.text_color_estimated);
            try {
                // The remark complement, when present, goes on a second line below the remark
                // word.
                myHolder.tvRemark.setText("" + con.getString(Constan.REMARK_WORD.get(remark)) + (i.getRemark_complement() == null ? "" : "\n" + i.getRemark_complement()));
            } catch (Exception e) {
                // No localized word for this remark: show it as received
                myHolder.tvRemark.setText(remark + (i.getRemark_complement() == null ? "" : "\n" + i.getRemark_complement()));
            }
            myHolder.tvRemark.setTextColor(rColor);
        } else {
            // Cleared so that a recycled row does not keep the previous flight's remark.
            myHolder.tvRemark.setText("");
        }

        myHolder.tvDate.setText(DateTimeUtil.getString_ddMMM(i.getFlight_date(),MySessionStore.getBoolean("isKh",con)));
        myHolder.tvTime.setText(i.getFlight_time());

        String key ="",key2="",key3="";
        MyTool._log(new Exception(),i.getDirection());
        // The flight's own direction picks the key lookup; when it is empty, the adapter's type is
        // used instead.
        if(i.getDirection()!=null && i.getDirection().length()>0 ) {
            if (i.getDirection().equalsIgnoreCase("arrival")) {
                key = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);
                key2 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);
                key3 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);

            } else {
                key = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
                key2 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
                key3 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
            }
        }else{
            if(type.equalsIgnoreCase("arrival")){
                key = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);
                key2 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);
                key3 = FlightinfoDetailArrivalsActivity.getKeyOfFlight(i);
            }else{
                key = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
                key2 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
                key3 = FlightinfoDetailDeparturesActivity.getKeyOfFlight(i);
            }
        }
        // A non-empty stored value under the flight's key marks an alert; getString must return
        // non-null for this test.
        boolean hasAlert = (MySessionStore.getString(key, con).length() > 0) ||
                (MySessionStore.getString(key2, con).length() > 0) ||
                (MySessionStore.getString(key3, con).length() > 0);
        if (hasAlert) {
            myHolder.imAlarm.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without alerts
            // line up.
            myHolder.imAlarm.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
