package ca.belvalix.myuwindsormobile.android.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.activity.BookstoreActivity;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.fragment.WebViewContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONObject;

/**
 * Routes page loads for a WebViewContainer. It sends PDF, mail, phone, login and timetable links
 * elsewhere and drives the parent's progress bar and share icon. Every callback uses parent
 * without a null check, so the WebViewContainer constructor must be used.
 */
public class UWinWebViewClient extends WebViewClient {
	private static final String LOG_TAG = "UWinWebViewClient";

	/** The URL prefix that tells us a login form is being loaded. */
	public static final String ORACLE_PORTAL_LOGIN_URL_PREFIX = "https://login.university.example";
	
	/** The URL prefix that tells us a login form is being loaded. */
	public static final String LIFERAY_PORTAL_LOGIN_URL_PREFIX = "/c/portal/login";
	
	/**
	 * The time when the last page was loaded in this client.
	 */
	private long lastPageLoadedTime = 0;
	
	private WebViewContainer parent;
	
	public UWinWebViewClient(){}
	
	public UWinWebViewClient(WebViewContainer parent){
		this.parent = parent;
	}
	
	public void onPageFinished(WebView view, String url){
		super.onPageFinished(view, url);	 
		//library redirect
		if(url.indexOf("http://tcna.primo.hosted.exlibrisgroup.com:80/") > -1) {
			// open a link to the catalog now
			view.loadUrl("https://my.university.example/web/myuwindsormobile/login?p_p_id=58&p_p_lifecycle=1&p_p_state=normal&p_p_mode=view&p_p_col_id=column-1&p_p_col_count=1&saveLastPath=0&_58_struts_action=%2Flogin%2Flogin&_58_doActionAfterLogin=false");
		}
		//end library redirect
		//textbook redirect
		if(url.indexOf("/my-course-books")> -1) {
		// A failure to open the feature is only logged, and the rest of onPageFinished still runs.
		try{
			((MainActivity) parent.getActivity()).openFeatureView("courseTextBookView");
		} catch( Exception e){
			e.printStackTrace();
		}
		}
		//end textbook redirect
		//quickref redirect to faculty view after clicking
		if(url.indexOf("uwincpb") > -1){
			((MainActivity) parent.getActivity()).openFeatureView("quickRefView");
			//show search
			((MainActivity) parent.getActivity()).searchView.setIconified(false);
		}// end quickref
		// hide header
		if(url.indexOf("leddy") > -1){
				// Runs jQuery inside the page, so this only hides the header if the page defines
				// $.
				view.loadUrl("javascript:$('div.header').hide();");
		}
		// end hide header
		if(url.indexOf("my-timetable?") > -1){
			// Sends a finished timetable page through the timetable branch of
			// shouldOverrideUrlLoading.
			this.shouldOverrideUrlLoading(view, url);
		}
		
		
		// Login pages are not displayed here, because the parent takes over through
		// onAuthenticationRequired.
		if (!isURLAnAuthenticationTrigger(url)) {
			view.requestFocus(View.FOCUS_DOWN);
			parent.displayContent();
		}
		
		// Recorded after every finished load, login pages included.
		lastPageLoadedTime = System.currentTimeMillis();
		parent.hideHeaderProgressBar();
		if(parent.shouldShareIconBeVisible())
			parent.showShareIcon();
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.e("GenericFragmentWebViewClient - onReceiveError", new StringBuilder("ERROR LOADING PAGE - CODE ")
			.append(errorCode).append(" === ").append(description).append("  (").append(failingUrl).append(")").toString());
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		parent.showHeaderProgressBar();
		parent.hideShareIcon();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		// Any URL ending in "pdf", whatever its scheme, goes to an external viewer. The load is
		// consumed even when no app can open it, and a toast says so.
		if(url.toLowerCase().endsWith("pdf")){
			try{
				//textbook
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				parent.getActivity().startActivity(intent);
			} catch(Exception e){
				Toast.makeText(parent.getActivity(), "No app found to open this PDF", Toast.LENGTH_SHORT).show();
			}
			result = true;
		}else if(url.indexOf("/my-course-books") > -1) {
			result = true;
		}else if(url.indexOf("uwincpb") > -1){
			try{
				Toast toast = Toast.makeText(parent.getActivity(), "Use the search icon to find a person or select a department from the list below", Toast.LENGTH_SHORT);
				toast.show();
				toast.setGravity(Gravity.TOP|Gravity.LEFT, 200, 20);
			}catch(Exception e){}
			result = true;
		}// end quickref
		// library redirect
		else if(url.indexOf("http://tcna.primo.hosted.exlibrisgroup.com:80/") > -1) {
			try{
				Toast toast = Toast.makeText(parent.getActivity(), "Library", Toast.LENGTH_SHORT);
				toast.show();
				toast.setGravity(Gravity.TOP|Gravity.LEFT, 200, 20);
			}catch(Exception e){}
			result = true;
		}
		else if ((url.indexOf(ORACLE_PORTAL_LOGIN_URL_PREFIX) > -1) || (url.indexOf(LIFERAY_PORTAL_LOGIN_URL_PREFIX) > -1)) {
			// The forwarding URL is for authentication: stop loading and
			// hand the page to the parent for login.
			Log.i(LOG_TAG, new StringBuilder("Authentication required for page ").append(url).toString());
			// Uses the entry at the current index as the page to return to after login.
			view.stopLoading();
		    WebBackForwardList bfl = view.copyBackForwardList();
		    if (bfl.getCurrentIndex() > 0) {
		        String previousURL = bfl.getItemAtIndex(bfl.getCurrentIndex()).getUrl();
		        parent.onAuthenticationRequired(previousURL, url);
		    } else {
		        // With no earlier history entry, the parent's default URL becomes the return page.
		        parent.onAuthenticationRequired(parent.getDefaultURL(), url);
		    }
		    result = true;
		} 
		else if (url.startsWith("mailto:")) {	
			String emailAddress = url.substring("mailto:".length());
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ emailAddress });
			parent.getActivity().startActivity(emailIntent);
			result = true;
		} else if (url.contains("tel:")) {	
			try{
				final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				parent.getActivity().startActivity(callIntent);
				
				Toast toast = Toast.makeText(parent.getActivity(), url, Toast.LENGTH_SHORT);
				toast.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		} 
		else if(url.indexOf("my-timetable?") != -1) {
			// go back to the mainActivity first
			Intent mainActivityIntent = new Intent(parent.getActivity(), MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and closes the activities above it.
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			parent.getActivity().startActivity(mainActivityIntent);
			
			TextBookParser textBookParser = new TextBookParser(parent.getActivity()) {
				// Runs on the UI thread once the background parse finishes. It starts the list from
				// the activity the parser was made with, since MainActivity may have been recreated.
				@Override
				protected void onPostExecute(ArrayList<String> books) {
				Intent intent = new Intent(context, BookstoreActivity.class);
				intent.putStringArrayListExtra("books", books);
				context.startActivity(intent);
				// Replaces the timetable page with an empty body.
				view.loadData("<html><body></body></html>", "text/html", "");
				}
			};
			textBookParser.execute(url);
			
			result = true;
		}
		else {
			result = super.shouldOverrideUrlLoading(view, url);
		}
        return result;
    }
	
	/**
	 * @return the time when the last page was loaded in this client.
	 */
	public long getLastPageLoadedTime() {
		return lastPageLoadedTime;
	}
	
	/**
	 * Figure out if a URL should trigger authentication or not.
	 * @param url the URL that was loading.
	 * @return true if a login form was found.
	 */
	public static boolean isURLAnAuthenticationTrigger(String url) {
		return 	(url.indexOf(ORACLE_PORTAL_LOGIN_URL_PREFIX) > -1) ||
				(url.indexOf(LIFERAY_PORTAL_LOGIN_URL_PREFIX) > -1);
	}
	
/**
 * Reads JSON from the given URL and returns one "bookstoreLink~termDescr" string per link found.
 */
public class TextBookParser extends AsyncTask<String, Void, ArrayList<String>>
{
	HttpPost httpPost;
	InputStream is;
	JSONObject json_data = null;
	Activity context = null;
	protected void onPostExecute(String bookHtml) {
		System.out.println(bookHtml);
	}
	public TextBookParser(Activity context) {
		this.context = context;
	}
	@Override
	protected ArrayList<String> doInBackground(String... urls) {
		String url = "";
		try
		{
		    new DefaultHttpClient();
		    // Only the first URL passed to execute is used.
		    url = urls[0];
		}
		catch(Exception e)
		{
		    Log.e("log_tag", "Error converting result "+e.toString());
		}
		ArrayList<String> textArray = new ArrayList<String>();
		//parse json data
		JsonParser jp = null;
		try{
            //create a JsonFactory
            JsonFactory f = new JsonFactory();

           
            jp = f.createJsonParser(new URL(url));
            Vector links = new Vector();
            Vector termCodes = new Vector();
            Vector termDescr = new Vector();
            JsonToken token;
            // stop at the end of the array or at the end of the input
            while ((token = jp.nextToken()) != JsonToken.END_ARRAY && token != null) {
            	String name = jp.getCurrentName();
                if ("bookstoreLink".equals(name)) {
                    jp.nextToken();
                    links.add(jp.getText());
                } else if ("termCode".equals(name)) {
                    jp.nextToken();
                    termCodes.add(jp.getText());
                }
                else if ("termDescr".equals(name)) {
                    jp.nextToken();
                    termDescr.add(jp.getText());
                 }
          }
          jp.close(); // important to close both parser and underlying stream
          int i = 0;
          // Pairs entries by position. For example, links [L1, L2] and termDescr [Fall, Winter]
          // give "L1~Fall" and "L2~Winter". A link with no termDescr at the same index gets the
          // "No Term Error" description.
          for(Object term : links){
        	  textArray.add(term+"~"+(i < termDescr.size() ? termDescr.get(i) : "No Term Error"));
        	  i++;
          }
		}
		catch(IOException e){
			Log.e("log_tag", "Error parsing data "+e.toString());
			// On an I/O failure the caller gets one placeholder entry in the same "link~descr"
			// shape.
			textArray.add("No Term Error~No Term Error");
		}
		finally{
			// A read that fails partway still closes the parser and its stream.
			try{ if(jp != null) jp.close(); }catch(IOException e){}
		}

		return textArray;
	}
		public void setJson_data(JSONObject json_data) {
			this.json_data = json_data;
		}
		public JSONObject getJson_data() {
			return json_data;
		}
}
/**
 * Item ids are the list positions of the strings. When strings repeat, the later position wins, so
 * equal items share one id.
 */
private class BookstoreListAdapter extends ArrayAdapter<String> {
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	public BookstoreListAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
	}

	@Override
	public long getItemId(int position) {
		String item = getItem(position);
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
}
