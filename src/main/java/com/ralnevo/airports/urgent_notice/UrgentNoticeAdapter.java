/*
 * List adapter that shows one title per urgent notice. The fragment hands it a list through
 * setData and then calls notifyDataSetChanged, and each row keeps its TextView in a Holder stored
 * in the row's tag so recycled rows skip findViewById.
 */
package com.ralnevo.airports.urgent_notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevo.airportsproduction.R;
import com.dalsanex.MyBaseAdapter;

import java.util.List;

public class UrgentNoticeAdapter extends MyBaseAdapter
{
	/**
	 * Stays null until setData; getCount treats null as empty, so the list shows no rows.
	 */
	List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> data;
	Context context;
	public String type;
	public UrgentNoticeAdapter(Context context)
	{
		super(context);
		this.context = context;
	}
	public List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> getData()
	{
		return data;
	}
	public void setData(List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> data)
	{
		this.data = data;
	}
	@Override
	public int getCount()
	{
		if (data != null)
			return data.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * A recycled row already carries its Holder; a new row is inflated from the inflater provided
	 * by MyBaseAdapter.
	 */
	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		Holder hol = null;
		if (row == null)
		{
			hol = new Holder();
			row = inflater.inflate(R.layout.layout_item_urgent_notice, null);
			hol.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
			row.setTag(hol);
		}
		else
			hol = (Holder) row.getTag();

		// position is below getCount, so data is non-null here.
		final UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice item = data.get(position);
		hol.tvTitle.setText(item.getTitle());

		return row;
	}

	class Holder
	{
		TextView tvTitle;
	}

}
