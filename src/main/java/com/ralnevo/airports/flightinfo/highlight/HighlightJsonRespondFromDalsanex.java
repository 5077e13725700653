/*
 * Fetches and parses the highlight list, where each entry has a name, image and url, alongside the
 * shared error flag and message.
 */
package com.ralnevo.airports.flightinfo.highlight;

import com.dalsanex.Json.JsonRespondFromDalsanex;
import com.dalsanex.MyTool;
import com.google.gson.Gson;
import com.ralnevo.airportsproduction.Constan;

import java.util.List;

public class HighlightJsonRespondFromDalsanex extends JsonRespondFromDalsanex{
	List<Highlight> result;

	public List<Highlight> getResult() {
		return result;
	}

	/**
	 * Returns null when the read fails, since Gson returns null for null input, and also when
	 * parsing throws, so callers must check.
	 */
	public static HighlightJsonRespondFromDalsanex newInstant() {
		String data = MyTool.readDataFromUrl(Constan.URL_HIGHLIGHT);
		try{
			return new Gson().fromJson(data, HighlightJsonRespondFromDalsanex.class);
		}catch (Exception e) {
			MyTool._log(new Exception(), e.getMessage());
			return null;
		}
	}

	public static class Highlight{
		String name;
		String image;
		String url;
		public String getName() {
			return name;
		}
		public String getImage() {
			return image;
		}
		public String getUrl() {
			return url;
		}
	}
}
