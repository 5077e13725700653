/*
 * Sends a form POST carrying a token and this device's id, and returns the reply body as UTF-8
 * text. The id comes from MyTool.getDeviceId, which is why a context is needed. Connect and read
 * each time out after 15 seconds.
 */
package com.ralnevo.airports.api;

import android.content.Context;

import com.dalsanex.MyTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BaseAPI {
	// POSTs token and device id as a form; throws on any HTTP or network failure
	public String requestTestHttp(String url, String token, Context context) throws IOException {
		String body = "token=" + URLEncoder.encode(token, "UTF-8")
				+ "&devid=" + URLEncoder.encode(MyTool.getDeviceId(context), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an HTTP error status, so, unlike MyTool.getJSONData, no error
		// body is returned. The connection is disconnected whether the read succeeds or fails.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
