package ca.belvalix.myuwindsormobile.android.net;

import android.util.Log;

import ca.belvalix.myuwindsormobile.android.utils.HTTPUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FileDownloader
{
	private static final String LOG_TAG = "FileDownloader";

	public enum Method { GET, POST, PUT, DELETE }; // Valid HTTP Methods

	DefaultHttpClient httpClient;
	/**
	 * Creates a new FileDownloader instance.
	 */
	public FileDownloader()
	{
		// Initialize the HTTP client. Any other setup will need to be done by a public setter.
		httpClient = new DefaultHttpClient();
	}

	/**
	 * Creates a new FileDownloader instance.
	 */
	public FileDownloader(DefaultHttpClient httpClient)
	{
		// Assign the HTTP client.
		this.httpClient = httpClient;
	}

	/**
	 * Fetches the text of the file at the specified URL with a GET request.
	 * 
	 * @return the body of the response
	 * @throws IOException
	 */
	public String getText(URL fileLoc) throws IOException
	{
		return getText(fileLoc, Method.GET, null);
	}

	/**
	 * Fetches the text of the specified file with a request of the given method and arguments.
	 *
	 * @return the body of the response
	 * @throws IOException
	 */
	public String getText(URL fileLoc, Method method, Map<String, String> args) throws IOException
	{
		HttpUriRequest request = this.generateRequest(fileLoc, method, args);
		
		return HTTPUtils.getResponseContent(httpClient.execute(request));
	}

	/**
	 * Sets the RedirectHandler that will be used when processing this
	 * {@link FileDownloader}'s requests.
	 */
	public void setRedirectHandler(RedirectHandler rh)
	{
		this.httpClient.setRedirectHandler(rh); // Set the RedirectHandler on this instance's HTTP client.
	}

	/**
	 * Generates an HTTP request from the specified parameters.
	 * @return the request, or null if the parameters could not be encoded
	 */
	protected HttpUriRequest generateRequest(URL fileLoc, Method method, Map<String, String> args)
	{
		// Take the parameter HashMap and convert it to a List of BasicNameVauePairs.
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// A null map gives an empty parameter list, so the request carries no arguments.
		if(args != null)
		{
			// Parameter order follows the map's iteration order, which a HashMap does not fix.
			for(String key : args.keySet())
			{
				params.add(new BasicNameValuePair(key, args.get(key)));
			}
		}

		HttpUriRequest request = null;

		// A null method throws NullPointerException here, because this is a switch on an enum.
		switch(method)
		{
		case GET: // GET and DELETE both have arguments encoded via a URL.
		case DELETE:
			StringBuffer urlWithArgs = new StringBuffer(fileLoc.toString()); // Append the parameters to urlWithArgs
			// An empty parameter list formats to an empty string, so the URL is left unchanged.
			String paramString = URLEncodedUtils.format(params, "utf-8");

			// The parameters start the query after a '?', or follow a query the URL already has.
			if(paramString.length() > 0 && !urlWithArgs.toString().endsWith("?"))
				urlWithArgs.append(fileLoc.getQuery() == null ? '?' : '&');
			urlWithArgs.append(paramString);

			// Only GET and DELETE reach this inner switch.
			switch(method)
			{
			case GET:
				request = new HttpGet(urlWithArgs.toString());
				break;

			case DELETE:
				request = new HttpDelete(urlWithArgs.toString());
				break;
			}

			break;

		case POST:
		case PUT: // POST and PUT both have arguments encode in the body.
			// Both HttpPost and HttpPut extend HttpEntityEnclosingRequestBase, which is what lets
			// the cast below succeed.
			request = (method == Method.POST) ? new HttpPost(fileLoc.toString()) : new HttpPut(fileLoc.toString());

			try
			{
				// This constructor uses the library's default charset, not the UTF-8 used for the
				// query string above.
				UrlEncodedFormEntity paramEntity = new UrlEncodedFormEntity(params);
				((HttpEntityEnclosingRequestBase)request).setEntity(paramEntity);
			}
			catch(UnsupportedEncodingException uee)
			{
				Log.e(LOG_TAG, "Unsupported encoding when preparing request. This should NEVER happen!");
				// A null return tells callers that no request could be built.
				request = null;
			}

			break;
		}

		return request; // request either contains a valid request for the method, or is null.
	}

	/**
	 * Converts a map of parameters to an UrlEncodedFormEntity. This method is mainly used to
	 * generate the message body for an HttpPost.
	 * @param args A map of parameter names to values.
	 * @return An UrlEncodedFormEntity containing the items in the provided map
	 */
	protected UrlEncodedFormEntity convertParams(Map<String, String> args) throws UnsupportedEncodingException
	{
		// Take the parameter HashMap and convert it to a List of BasicNameVauePairs.
		List<NameValuePair> parameters = new LinkedList<NameValuePair>();
		// Unlike generateRequest, this loop has no null check, so a null map throws
		// NullPointerException.
		for(String key : args.keySet())
		{
			BasicNameValuePair entry = new BasicNameValuePair(key, args.get(key));

			parameters.add(entry);
		}

		return new UrlEncodedFormEntity(parameters);
	}
}
