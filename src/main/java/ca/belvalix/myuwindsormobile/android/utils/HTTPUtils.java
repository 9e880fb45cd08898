package ca.belvalix.myuwindsormobile.android.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the HTTP clients of the authenticators.
 */
public class HTTPUtils {

	/**
	 * Returns a new client that gives up connecting after connectTimeoutMs and waiting for data
	 * after socketTimeoutMs.
	 */
	public static DefaultHttpClient getHttpClient(int connectTimeoutMs, int socketTimeoutMs) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeoutMs);
		HttpConnectionParams.setSoTimeout(params, socketTimeoutMs);
		return httpClient;
	}

	/**
	 * Returns the body of the response as a String, or an empty String when it has none.
	 */
	public static String getResponseContent(HttpResponse response) throws IOException {
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
	}

	public static String getHttpResponseContentAsString(HttpResponse response) throws IOException {
		return getResponseContent(response);
	}
}
