package com.osmino.lib.core.common;

import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's request builder (com.osmino.lib, not published): the base request that
 * every message to the app's server starts from, with a "client" part describing the device.
 */
public class RequestBuilder {
	public static JSONObject createBaseRequest() {
		JSONObject request = new JSONObject();
		try {
			JSONObject client = new JSONObject();
			client.put("os", "android");
			client.put("sdk", Build.VERSION.SDK_INT);
			client.put("lang", Locale.getDefault().getLanguage());
			request.put("client", client);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
}
