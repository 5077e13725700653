/*
 * Gson model for the notice-list response: result holds the notices, and the error flag and
 * message come from JsonRespondFromDalsanex. The fragment and the detail model both use the nested
 * UrgentNotice type.
 */
package com.ralnevo.airports.urgent_notice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsanex.Json.JsonRespondFromDalsanex;
import com.dalsanex.MyTool;

import java.util.List;

public class UrgentNoticeListJsonRespondFromDalsanex extends JsonRespondFromDalsanex
{
	List<UrgentNotice> result;

	/**
	 * Reads the URL, logs the raw response and parses it; a parse exception is printed and null
	 * returned.
	 */
	public static UrgentNoticeListJsonRespondFromDalsanex newInstant(String url)
	{
		String json = MyTool.readDataFromUrl(url);
		MyTool._log(new Exception(), json);
		try
		{
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			return gson.fromJson(json, UrgentNoticeListJsonRespondFromDalsanex.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public List<UrgentNotice> getResult()
	{
		return result;
	}

	public void setResult(List<UrgentNotice> result)
	{
		this.result = result;
	}

	/**
	 * Gson binds id, title, content and is_featured by field name, and a missing key leaves 0,
	 * null or false.
	 */
	public class UrgentNotice
	{
		private int id;
		private String title;
		private String content;
		private boolean is_featured;

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public boolean isIs_featured()
		{
			return is_featured;
		}

		public void setIs_featured(boolean is_featured)
		{
			this.is_featured = is_featured;
		}

	}
}
