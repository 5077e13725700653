/*
 * Gson model for a single-notice response: result holds one UrgentNotice, and the error flag and
 * message come from JsonRespondFromDalsanex. newInstant reads the URL, logs the raw text and
 * parses it, returning null if parsing throws.
 */
package com.ralnevo.airports.urgent_notice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.Json.JsonRespondFromDalsanex;
import com.dalsanex.MyTool;

public class UrgentNoticeDetailJsonRespondFromDalsanex extends JsonRespondFromDalsanex
{
	UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice result;

	public static UrgentNoticeDetailJsonRespondFromDalsanex newInstant(String url)
	{
		String json = MyTool.readDataFromUrl(url);
		MyTool._log(new Exception(), json);
		try
		{
			// The date pattern affects only Date fields, and UrgentNotice declares none.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			return gson.fromJson(json, UrgentNoticeDetailJsonRespondFromDalsanex.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice getResult()
	{
		return result;
	}

	public void setResult(UrgentNoticeListJsonRespondFromDalsanex.UrgentNotice result)
	{
		this.result = result;
	}

}
