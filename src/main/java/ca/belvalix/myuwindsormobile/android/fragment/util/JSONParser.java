package ca.belvalix.myuwindsormobile.android.fragment.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads a JSON document.
 */
public class JSONParser {

	private static final String LOG_TAG = "JSONParser";

	/**
	 * Returns the JSON object that the URL answers, or null when it can't be downloaded or is no
	 * JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder json = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					json.append(line).append('\n');
				}
				return new JSONObject(json.toString());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot get JSON from " + url + ": " + e);
			return null;
		}
	}
}
