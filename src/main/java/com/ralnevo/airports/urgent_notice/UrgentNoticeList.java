/*
 * Holder for a notice list read from urgent_list.json in the app's files directory, parsed by Gson
 * from an urgentNotices key.
 */
package com.ralnevo.airports.urgent_notice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.MyTool;

import java.io.File;
import java.util.List;

public class UrgentNoticeList
{

	List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> urgentNotices;

	public List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> getUrgentNotices()
	{
		return urgentNotices;
	}

	public void setUrgentNotices(List<UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice> urgentNotices)
	{
		this.urgentNotices = urgentNotices;
	}

	public static UrgentNoticeList readUrgetnNotice(Context context)
	{
		File f = new File(context.getFilesDir().getAbsolutePath());
		if (!f.exists())
			f.mkdir();
		String filename = "urgent_list.json";
		String s = MyTool.readTextFileInContext(context, filename);
		GsonBuilder builder = new GsonBuilder();
		builder.setVersion(1.0);

		Gson gs = builder.create();
		return gs.fromJson(s, com.ralnevo.airports.urgent_notice.UrgentNoticeList.class);
	}

}
