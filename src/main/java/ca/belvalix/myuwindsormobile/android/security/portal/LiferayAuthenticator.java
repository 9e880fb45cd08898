/*
 * Signs a user in to the portal over HTTP and returns the resulting session cookies.
 * executeAuthentication drives the flow: getRequestParameters fetches the home page and copies the
 * single matching form's action and hidden inputs, generateAuthPostRequest adds the credentials,
 * and LiferayRedirectHandler checks each 302 for a JSESSIONID cookie. The handler writes
 * hasJSESSIONIDBeenSet on the enclosing instance, so the flag is cleared just before the POST and
 * read only after it returns. On success the cookies are copied into the WebView cookie store, and
 * onProgress turns each progress step into a label.
 */
package ca.belvalix.myuwindsormobile.android.security.portal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ca.belvalix.myuwindsormobile.android.debug.Stopwatch;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponseHandler;
import ca.belvalix.myuwindsormobile.android.security.Authenticator;
import ca.belvalix.myuwindsormobile.android.task.ProgressListener;
import ca.belvalix.myuwindsormobile.android.task.PushSettings;
import ca.belvalix.myuwindsormobile.android.utils.HTTPUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Logs in to the Liferay portal in two requests: a GET of the home page to read the login form,
 * then a POST of its hidden fields plus the credentials. Success means a 302 in the POST's redirect
 * chain set a JSESSIONID cookie.
 */
public class LiferayAuthenticator extends Authenticator<LiferayPortalAuthenticationResponse> {

	private final static String LOG_TAG = "LiferayAuthenticator";
	protected final ProgressListener progressListener;
	protected final Context context;

	/**
	 * Set from the form's action by getRequestParameters only when exactly one form matches, and
	 * left unchanged otherwise; while it is null, generateAuthPostRequest treats the page as
	 * having no login form.
	 */
	protected String authTarget;
	/**
	 * Resolved once, when the class loads, from the configuration's URL map.
	 */
	private static final String HOME_URL = Configuration.getInstance().getUrls()
			.get("portalHome");

	public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:20.0) Gecko/20100101 Firefox/20.0 /uwinmobileapp";
	/**
	 * Posted next to the scraped hidden fields; the names must match the form's own username and
	 * password inputs.
	 */
	private static final String USER_ID_PARAM_NAME = "_58_login";
	private static final String USER_PASSWORD_PARAM_NAME = "_58_password";

	// Indicates if the login request was successful
	protected boolean hasJSESSIONIDBeenSet = false;
	// Indicates if the username and password should be saved if the login request
	// is successful
	protected boolean saveIfSuccessful = false;

	/**
	 * Keyed by the step values that executeAuthentication passes (10, 33, 66, 90); a step missing
	 * from the map gives onProgress a null label.
	 */
	protected static final Map<Integer, String> progressMessageMap = new HashMap<Integer, String>();

	static {
		progressMessageMap.put(10, "Connecting");
		progressMessageMap.put(33, "Logging in");
		progressMessageMap.put(66, "Receiving response");
		progressMessageMap.put(90, "Processing cookies");
	}

	public LiferayAuthenticator(Context context,
			AuthenticationResponseHandler<LiferayPortalAuthenticationResponse> handler, ProgressListener listener,
			boolean saveIfSuccessful) {
		super(handler);
		this.progressListener = listener;
		this.context = context;
		this.saveIfSuccessful = saveIfSuccessful;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected LiferayPortalAuthenticationResponse executeAuthentication(String username,
			String password, AuthenticationTask task) {

		Stopwatch sw = new Stopwatch(LOG_TAG);
		sw.start();

		try {

			Log.d(LOG_TAG, "Authentication is starting");
			// Progress and step get the same value, so each number is both a percentage and a key
			// into progressMessageMap.
			this.task.progressUpdate(10, 10);

			final DefaultHttpClient httpClient = HTTPUtils.getHttpClient(5000, 20000);

			// Cancellation is checked only between network phases, so a request already running
			// still completes before the task stops.
			if (task.isCancelled()) {
				Log.i(LOG_TAG, "Authentication task cancelled!");
				return getCancelledResponse();
			}
			// Installed before the home-page GET as well, so redirects on that request also pass
			// through the handler; the flag is cleared again before the login POST.
			httpClient.setRedirectHandler(new LiferayRedirectHandler());
			this.task.progressUpdate(33, 33);
			// Runs the home-page GET and can throw IOException when no single form is found, which
			// the catch below reports as UNAVAILABLE.
			final HttpPost postRequest = generateAuthPostRequest(httpClient, username,
					password);

			if (task.isCancelled()) {
				Log.i(LOG_TAG, "Authentication task cancelled!");
				return getCancelledResponse();
			}

			this.task.progressUpdate(66, 66);
			// Redirects are followed through LiferayRedirectHandler; hasJSESSIONIDBeenSet is read
			// once this returns, so only a cookie set in answer to the login counts.
			hasJSESSIONIDBeenSet = false;
			final HttpResponse response = httpClient.execute(postRequest);
			// Closing the connection manager closes the connections but leaves the client's cookie
			// store in place, so it can still be read below.
			httpClient.getConnectionManager().shutdown();

			if (task.isCancelled()) {
				Log.i(LOG_TAG, "Authentication task cancelled!");
				return getCancelledResponse();
			}
			response.getAllHeaders();

			// Authentication was successful
			if (hasJSESSIONIDBeenSet) {

				// Save credentials if needed
				if (saveIfSuccessful) {
					// Credentials are stored only after a successful login, and only when the
					// constructor asked for it.
					UWinMobileAppSharedPreferences pref = UWinMobileAppSharedPreferences
							.getInstance();
					pref.setCredentials(username, password);
				}

				this.task.progressUpdate(90, 90);

				// Copy the session cookies into the WebView cookie manager and synchronize them
				updateCookieManager(httpClient.getCookieStore().getCookies());

				// Associate push notifications with the current username
				PushSettings.setAlias(username);

				// Success
				return new LiferayPortalAuthenticationResponse(
						AuthenticationResponse.Result.SUCCESSFUL,
						"Authentication successful", httpClient.getCookieStore()
								.getCookies());
			}

			// Authentication failed

			return new LiferayPortalAuthenticationResponse(
					AuthenticationResponse.Result.FAILED,
					"Authentication failed. Please check your UwinID and password.", null);

		} catch (SocketTimeoutException e) {
			// Both timeout exceptions are IOException subclasses, so they have to be caught before
			// the general IOException clause. All three cases return UNAVAILABLE with a null
			// cookie list.
			Log.e(LOG_TAG, "A timeout occurred while communicating with Liferay");
			return new LiferayPortalAuthenticationResponse(
					AuthenticationResponse.Result.UNAVAILABLE,
					"Unable to communicate with myBelvaLix - please try again later.", null);
		} catch (ConnectTimeoutException e) {
			Log.e(LOG_TAG, "A timeout occurred while trying to connect to Liferay");
			return new LiferayPortalAuthenticationResponse(
					AuthenticationResponse.Result.UNAVAILABLE,
					"Unable to communicate with myBelvaLix - please try again later.", null);

		} catch (IOException e) {
			Log.e(LOG_TAG, "Error communicating with Liferay - possible network error?");
			return new LiferayPortalAuthenticationResponse(
					AuthenticationResponse.Result.UNAVAILABLE,
					"An error occurred while attempting to authenticate with Liferay portal.", null);
		} finally {
			// Stops the timer on every return path, including the cancelled and failed ones.
			sw.stop();
		}
	}

	private void updateCookieManager(List<Cookie> cookies) {
		CookieManager mgr = CookieManager.getInstance();
		for (Cookie cookie : cookies) {

			final String cookieURL = (cookie.isSecure() ? "https" : "http") + "://"
					+ cookie.getDomain() + cookie.getPath();

			mgr.setCookie(cookieURL, cookie.getName() + "=" + cookie.getValue());

		}

		// Sync cookies
		CookieSyncManager.getInstance().sync();

		// Blocks the calling thread for half a second after the sync is requested.
		SystemClock.sleep(500L);
	}

	/**
	 * Cancelled responses carry no cookies.
	 */
	private LiferayPortalAuthenticationResponse getCancelledResponse() {
		return new LiferayPortalAuthenticationResponse(AuthenticationResponse.Result.CANCELLED,
				"Authentication cancelled by user", null);
	}

	/**
	 * Needs the GET in getRequestParameters to run first, because that call sets authTarget; a
	 * null target becomes an IOException.
	 */
	private HttpPost generateAuthPostRequest(DefaultHttpClient httpClient, String username,
			String password) throws IOException {

		Map<String, String> attributes = getRequestParameters(httpClient);
		if (authTarget == null)
			throw new IOException("No single login form on " + HOME_URL);
		final HttpPost request = new HttpPost(authTarget);

		request.setHeader("User-Agent", USER_AGENT);

		// Credentials are added after the hidden fields, so a hidden field with the same name
		// would be sent as a second value for that key.
		final List<NameValuePair> parameters = getNameValuePairListFromMap(attributes);
		parameters.add(new BasicNameValuePair(USER_ID_PARAM_NAME, username));
		parameters.add(new BasicNameValuePair(USER_PASSWORD_PARAM_NAME, password));
		request.setEntity(new UrlEncodedFormEntity(parameters));

		return request;

	}

	/**
	 * Pairs come out in HashMap iteration order, which is unspecified.
	 */
	private List<NameValuePair> getNameValuePairListFromMap(Map<String, String> attributes) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String mapKey : attributes.keySet()) {
			nvps.add(new BasicNameValuePair(mapKey, attributes.get(mapKey)));
		}
		return nvps;
	}

	/**
	 * Uses the same client as the POST, so any cookies the home page sets stay in its store and go
	 * out with the login request.
	 */
	private Map<String, String> getRequestParameters(DefaultHttpClient httpClient)
			throws IOException {
		Map<String, String> formAttributes = new HashMap<String, String>();
		HttpGet request = new HttpGet(HOME_URL);
		request.setHeader("User-Agent", USER_AGENT);

		HttpResponse response = httpClient.execute(request);
		String responseAsString = HTTPUtils.getHttpResponseContentAsString(response);

		Document doc = Jsoup.parse(responseAsString);
		// Matches form elements that have the class aui-form. If there are zero or several
		// matches, the map stays empty and authTarget is not touched.
		Elements forms = doc.select("form.aui-form");

		// Read the login form's target and its hidden fields
		if (forms.size() == 1) {
			authTarget = forms.get(0).attr("action");
			Elements elements = forms.get(0).getElementsByAttributeValue("type",
					"hidden");
			for (Element element : elements) {
				// If two hidden inputs share a name, the later one overwrites the earlier.
				formAttributes.put(element.attr("name"), element.attr("value"));

			}
		}

		return formAttributes;
	}

	/*
	 * Overrides Authenticator.onProgress() to transform the step into a string representation
	 */
	@Override
	protected void onProgress(int progress, int step) {

		// The base handling runs first; the listener then gets the label for the step.
		super.onProgress(progress, step);

		// Translate the step value into a string
		if (progressListener != null)
			progressListener.onProgress(progress, progressMessageMap.get(step));

	}

	/*
	 * Implements method to check if Liferay returns a cookie indicating successful login.
	 */
	protected class LiferayRedirectHandler implements RedirectHandler {

		@Override
		public boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {

			// Only 302 is followed. Any other status, other redirect codes included, ends the
			// chain and is returned to executeAuthentication as the final response.
			if (httpResponse.getStatusLine().getStatusCode() != 302)
				return false;

			// This is a plain substring check on each Set-Cookie value, so JSESSIONID appearing
			// anywhere in a header counts.
			Header[] headers = httpResponse.getHeaders("Set-Cookie");
			for (Header header : headers) {
				if (header.getValue().indexOf("JSESSIONID") >= 0) { // Indicates that
																	// Liferay
																	// returned a
																	// valid
																	// login cookie -
																	// authentication was
																	// successful
					hasJSESSIONIDBeenSet = true;
					break;
				}
			}

			// Every 302 is followed, whether or not a session cookie was found on it.
			return true;
		}

		/**
		 * Returns the first Location header that parses as a URI; if none is present or none
		 * parses, it returns null.
		 */
		public URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext)
				throws ProtocolException {

			URI uri = null;

			// Parse the Location header(s) in the response
			Header[] headers = httpResponse.getHeaders("Location");
			for (Header header : headers) {
				try {
					uri = new URI(header.getValue());
					break;
				} catch (URISyntaxException e) {
					Log.e(LOG_TAG,
							"Liferay returned a redirect response with an invalid URL in the Location field. ("
									+ header.getValue() + ")");
					e.printStackTrace();
				}
			}

			return uri;
		}
	}
}
