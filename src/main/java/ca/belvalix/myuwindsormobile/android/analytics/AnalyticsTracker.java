/*
 * Sends app usage events as Google Analytics event hits through a Tracker taken from the
 * application object. getInstance checks the debuggable flag on every call: debuggable builds get
 * a new DebugAnalyticsTracker that discards events, and other builds share one lazily built
 * AnalyticsTracker. Each track method builds one hit from a category, an action and a label and
 * sends it, and several also write a debug log line.
 */
package ca.belvalix.myuwindsormobile.android.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.application.MyBelvaLixMobileApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker implements IAnalyticsTracker {
	private final String trackingID = "UA-XXXXXXXX-X";
	private final int dispatchInterval = 60;
	private Context context;
	/**
	 * Shared instance for non-debuggable builds, created at most once because getInstance is
	 * synchronized.
	 */
	private static AnalyticsTracker _instance;
	/**
	 * Set only in the constructor and reused for every hit; it stays null if that setup threw.
	 */
	private Tracker tracker;
	/*Event categories*/
	private final String preferenceUpdateCategory = "Preference Update";
	/**
	 * Used by both login attempts and saved-credential updates.
	 */
	private final String authenticationCategory = "Authentication Attempt";
	/**
	 * Shared by icon and list item selection events.
	 */
	private final String featureNavigationCategory = "Feature Navigation";
	private final String tabSelectionCategory = "Tab Selected";

	/**
	 * c must be the MyBelvaLixMobileApplication instance. Any exception here, including a failed
	 * cast, is swallowed and tracker stays null.
	 */
	private AnalyticsTracker(Context c){
		Log.d("AnalyticsTracker", "Instantiating tracker...");
		
		try {
			context = c;
			// Passing an Activity or any other Context that is not the application class makes
			// this cast fail.
			MyBelvaLixMobileApplication application = (MyBelvaLixMobileApplication) context;
	        tracker = application.getTracker(MyBelvaLixMobileApplication.TrackerName.APP_TRACKER);
		} catch(Exception e){}
	}

	/**
	 * The flag test runs on every call, but only the non-debug branch caches, so once _instance
	 * exists the Context passed on later calls is ignored.
	 */
	public static synchronized IAnalyticsTracker getInstance(Context c){
		IAnalyticsTracker tracker;
		// The AND isolates the debuggable bit, and any nonzero result means the build is
		// debuggable.
		if ((c.getApplicationInfo().flags & 
		        ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.w("AnalyticsTracker", "Application is in debug mode - usage will not be logged.");
			// A fresh instance on each call; it has no fields, so nothing is lost by not sharing
			// it.
			tracker = new DebugAnalyticsTracker();
		} else {
			if (_instance == null) {
				_instance = new AnalyticsTracker(c);
			}
			tracker = _instance;
		}

		return tracker;
	}

	@Override
	public void trackAppLaunch(String version) {
        tracker.send(new HitBuilders.EventBuilder()
			      .setCategory("Application Event")
			      .setAction("Application launched")
			      .setLabel(version)
			      .build()); 
        
	}


	@Override
	public void trackCJAMPlaybackStarted(String streamURL) {
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory("Application Event")
	      .setAction("CJAM radio streaming started")
	      .setLabel(streamURL)
	      .build()); 
		
		Log.d("AnalyticsTracker", "CJAM streaming started - stream URL " + streamURL);
	}

	@Override
	public void trackIconSelection(String iconName) {
		String iconSelectedAction = "Icon Selected";
		
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory(featureNavigationCategory)
	      .setAction(iconSelectedAction)
	      .setLabel(iconName)
	      .build()); 

		Log.d("AnalyticsTracker", "Logged click of icon " + iconName);
	}
	
	@Override
	public void trackListItemSelection(String itemName) {
		String listSelectedAction = "List Item Selected";
		
        tracker.send(new HitBuilders.EventBuilder()
		      .setCategory(featureNavigationCategory)
		      .setAction(listSelectedAction)
		      .setLabel(itemName)
		      .build()); 
		
		Log.d("AnalyticsTracker", "Logged click of list item " + itemName);
	}
	
	@Override
	public void trackTabSelection(String featureName, String tabName) {
        // The feature name becomes the action and the tab name the label, so tab switches are
        // grouped per feature.
        tracker.send(new HitBuilders.EventBuilder()
			      .setCategory(tabSelectionCategory)
			      .setAction(featureName)
			      .setLabel(tabName)
			      .build()); 
		
		Log.d("AnalyticsTracker", "Logged tab switch in " + featureName + " to tab " + tabName);

	}
	
	@Override
	public void trackLoginAttempt(boolean successful) {
		String authenticationAction = "myBelvaLix Authentication";
		
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory(authenticationCategory)
	      .setAction(authenticationAction)
	      .setLabel(successful ? "Successful" : "Failed")
	      .build()); 

		
		
	}
	
	@Override
	public void trackSavedCredentialUpdate(boolean saveUwinID, boolean savePassword) {
		String savedCredentialUpdateAction = "Saved Credential Update";
		String savedCredentialUpdateLabel;
		
		// The first true branch wins: both flags give the combined label, saveUwinID alone gives
		// the ID label, and any case without saveUwinID falls to the prompt label. Example:
		// (false, true) gives "Prompted for credentials each time." even though savePassword is
		// true.
		if(saveUwinID && savePassword){
			savedCredentialUpdateLabel = "Save UwinID and password";
		} else if(saveUwinID){
			savedCredentialUpdateLabel = "Save UwinID";
		} else{
			savedCredentialUpdateLabel = "Prompted for credentials each time.";
		}
		
        // Filed under the authentication category, not the preference update category.
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory(authenticationCategory)
	      .setAction(savedCredentialUpdateAction)
	      .setLabel(savedCredentialUpdateLabel)
	      .build()); 

		
	}

}
