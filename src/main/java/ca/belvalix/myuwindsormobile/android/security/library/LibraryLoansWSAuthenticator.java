/*
 * Checks a UWin ID and password against the library loans web service on a background task and
 * returns a response that carries a session token. The base task runs executeAuthentication off
 * the main thread. Each step publishes a percentage and a step index, which the base class hands
 * back to onProgress, and onProgress forwards the matching text to the optional listener. A body
 * starting with "FAIL" gives FAILED, any other body gives SUCCESSFUL, an IOException gives ERROR,
 * and a cancelled task gives CANCELLED.
 */
package ca.belvalix.myuwindsormobile.android.security.library;

import android.util.Log;

import ca.belvalix.myuwindsormobile.android.debug.Stopwatch;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponseHandler;
import ca.belvalix.myuwindsormobile.android.security.Authenticator;
import ca.belvalix.myuwindsormobile.android.task.ProgressListener;
import ca.belvalix.myuwindsormobile.android.utils.HTTPUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LibraryLoansWSAuthenticator extends Authenticator<LibraryLoansWSAuthenticationResponse> {

	private static final String LOG_TAG = "LibraryLoansWSAuthenticator";

	//TODO: put this string in string.xml resource of the application
	private static final String[] progressMessages = new String[]{"Connecting","Logging in","Receiving response", "Processing response"};
	
	protected ProgressListener progressListener;

	
	/**
	 * The progress listener may be null; onProgress checks for that before using it.
	 */
	public LibraryLoansWSAuthenticator(AuthenticationResponseHandler<LibraryLoansWSAuthenticationResponse> handler,ProgressListener progressListener) {
		super(handler);
		this.progressListener = progressListener;
	}

	@Override
	protected LibraryLoansWSAuthenticationResponse executeAuthentication(String uwinID, String uwinPass, Authenticator<LibraryLoansWSAuthenticationResponse>.AuthenticationTask task) {
		/**
		 * TODO: fix up all the strings in this method and make them app resources (values/strings.xml)
		 */
		Stopwatch stopwatch = new Stopwatch(LOG_TAG);
		//For debugging
		stopwatch.start();
		try {
			Log.d(LOG_TAG,"Authentication is starting");
			// Progress calls use the field task, which doAuthentication assigns before starting
			// execution. Here 10 percent with index 0 shows "Connecting".
			this.task.progressUpdate(10,0);
			//Create client with aggressive timeouts 
			DefaultHttpClient httpClient = HTTPUtils.getHttpClient(1000*5, 1000*10);
			//Cancel authentication and return if the task has been cancelled
			if(task.isCancelled()){
				Log.i(LOG_TAG, "Authentication task cancelled!");
				return getCancelledResponse();
			}
			// An UnsupportedEncodingException from building the URL is an IOException, so it also
			// ends in the ERROR response.
			HttpGet getRequest = generateGetRequest(uwinID,uwinPass);
			this.task.progressUpdate(33,1);
			//Execute the request
			HttpResponse response = httpClient.execute(getRequest);
			
			// Cancellation is only checked between steps, so a cancel during execute is noticed
			// only after the request returns.
			if(task.isCancelled()){
				Log.i(LOG_TAG, "Authentication task cancelled!");
				return getCancelledResponse();
			}
			
			this.task.progressUpdate(66,2);
			
			String responseBody = HTTPUtils.getResponseContent(response);
			
			Log.d(LOG_TAG,"Authentication response received.");
			
			this.task.progressUpdate(90,3);
			
			// The match is case-sensitive and only looks at the prefix. An empty body does not
			// match, so it counts as success with an empty token.
			if(responseBody.startsWith("FAIL")){
				Log.w(LOG_TAG, "Authentication failed.");
				return new LibraryLoansWSAuthenticationResponse(AuthenticationResponse.Result.FAILED,"Authentication failed. Please check your UwinID and password.",null);
			}
				
			
			
			// The whole body, unparsed, becomes the session token.
			return new LibraryLoansWSAuthenticationResponse(AuthenticationResponse.Result.SUCCESSFUL,"Authenticated successfully.",responseBody);
			
			
		} catch (IOException e) {
			return new LibraryLoansWSAuthenticationResponse(AuthenticationResponse.Result.ERROR,"An error occurred while authenticating. Please try again later.",null);
		}finally{
			// Runs on every return path and after the IOException branch, so timing always stops.
			stopwatch.stop();
		}
		
	}


	

	@Override
	protected void onProgress(int progress,int messageIndex) {
		super.onProgress(progress,messageIndex);
		
		// messageIndex indexes the four progressMessages, so only 0 to 3 are valid.
		if(progressListener != null)
			progressListener.onProgress(progress, progressMessages[messageIndex]);
		
	}
	
	/**
	 * Returns a HttpGet object for login URL at Library Loans WS for the specified UwinID and password
	 * @param uwinID
	 * @param uwinPass
	 * @return
	 */
	private HttpGet generateGetRequest(String uwinID,String uwinPass) throws UnsupportedEncodingException {
		//put username and password into GET, encoded as query parameters
		String baseURL = Configuration.getInstance().getUrls().get("libraryLoans");
		// String.valueOf turns a null argument into the text "null". Encoding keeps characters
		// such as spaces or "&" from breaking the query, so "a b&c" becomes "a+b%26c".
		return new HttpGet(baseURL+"/authenticate?uwinid="+URLEncoder.encode(String.valueOf(uwinID), "UTF-8")
				+"&password="+URLEncoder.encode(String.valueOf(uwinPass), "UTF-8")); 
	}
	
	/**
	 * A cancelled response has no session token.
	 */
	private LibraryLoansWSAuthenticationResponse getCancelledResponse() {
		return new LibraryLoansWSAuthenticationResponse(AuthenticationResponse.Result.CANCELLED,"Authentication cancelled by user",null);
	}
	
}
