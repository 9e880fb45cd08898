/*
 * Sends app usage events through a Google Analytics Tracker built from a tracking ID string
 * resource. The first getInstance(Context) call fixes one shared instance: the debug-ID subclass
 * for debuggable builds, this class otherwise. getInstance() then returns it, and throws if no
 * Context call came first. The constructor takes the app tracker from getTracker, which caches
 * trackers per TrackerName, and each track method sends one category/action/label event through
 * it.
 */
package ca.belvalix.myuwindsormobile.android.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class UsageAnalyticsTracker implements IAnalyticsTracker {
	protected Context context;
	private final int dispatchInterval = 60;
	private static IAnalyticsTracker _instance;
	/**
	 * The field initializer runs before the constructor body, so the map exists when the
	 * constructor calls getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private Tracker tracker;
	/*Event categories*/
	private final String preferenceUpdateCategory = "Preference Update";
	/**
	 * Used only for login attempts; saved-credential updates go under preferenceUpdateCategory.
	 */
	private final String authenticationCategory = "Authentication Attempt";
	private final String featureNavigationCategory = "Feature Navigation";
	private final String tabSelectionCategory = "Tab Selected";

	protected UsageAnalyticsTracker(Context c){
		// context must be set before getTracker runs, because getTracker and the overridable
		// getTrackingID both read it.
		context = c;
		tracker = getTracker(TrackerName.APP_TRACKER);
	}

	/**
	 * Only the first call's Context and build flag count; later calls return the cached instance
	 * whatever Context they pass.
	 */
	public static final synchronized IAnalyticsTracker getInstance(Context c){
		if (_instance == null) {
			// A debuggable build still sends events, just under the debug tracking ID.
			if ((c.getApplicationInfo().flags & 
			        ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				Log.w("AnalyticsTracker", "Application is in debug mode - usage will not be logged.");
				_instance = new DevUsageAnalyticsTracker(c);
			} else {
				_instance = new UsageAnalyticsTracker(c);
			}
			
		}
		return _instance;
	}
	
	/**
	 * Valid only after getInstance(Context) has run once.
	 */
	public static final synchronized IAnalyticsTracker getInstance() throws IllegalStateException{
		if (_instance == null){ 
			throw new IllegalStateException("Analytics tracker has not yet been instantiated. For first instantiation, getInstance(Context c) must be called instead.");
		}
		return _instance;
	}

	@Override
	public void trackAppLaunch(String version) {
        tracker.send(new HitBuilders.EventBuilder()
			      .setCategory("Application Event")
			      .setAction("Application Launched")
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
	}

	@Override
	public void trackIconSelection(String iconName) {
		String iconSelectedAction = "Icon Selected";
		
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory(featureNavigationCategory)
	      .setAction(iconSelectedAction)
	      .setLabel(iconName)
	      .build()); 
	}
	
	@Override
	public void trackListItemSelection(String itemName) {
		String listSelectedAction = "List Item Selected";
		
        tracker.send(new HitBuilders.EventBuilder()
		      .setCategory(featureNavigationCategory)
		      .setAction(listSelectedAction)
		      .setLabel(itemName)
		      .build()); 
	}
	
	@Override
	public void trackTabSelection(String featureName, String tabName) {
        tracker.send(new HitBuilders.EventBuilder()
			      .setCategory(tabSelectionCategory)
			      .setAction(featureName)
			      .setLabel(tabName)
			      .build()); 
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
		
		// The first true branch wins, so (false, true) gives the prompt label even though
		// savePassword is true.
		if(saveUwinID && savePassword){
			savedCredentialUpdateLabel = "Save UwinID and password";
		} else if(saveUwinID){
			savedCredentialUpdateLabel = "Save UwinID";
		} else{
			savedCredentialUpdateLabel = "Prompted for credentials each time.";
		}
		
        // Unlike login events, these go under the preference update category.
        tracker.send(new HitBuilders.EventBuilder()
	      .setCategory(preferenceUpdateCategory)
	      .setAction(savedCredentialUpdateAction)
	      .setLabel(savedCredentialUpdateLabel)
	      .build());
	}

	/**
	 * Gets the tracking id for the current environment's analytics tracker.
	 * @return The tracking code for the environment.
	 */
	protected String getTrackingID(){
		return context.getResources().getString(R.string.prod_analytics_id);
	}
	
	/**
	 * containsKey is used instead of a null check on get, so a null stored for an unconfigured
	 * name still counts as cached. Example: the first APP_TRACKER call creates a tracker with
	 * getTrackingID() and stores it, and every later call returns that same object.
	 */
	synchronized Tracker getTracker(TrackerName trackerId){
		if (!mTrackers.containsKey(trackerId)) {
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			Tracker t = null; // Only the app tracker is configured; other trackers stay null
			if (trackerId == TrackerName.APP_TRACKER) {
                // getTrackingID is dispatched virtually, so the subclass ID is used even though
                // this runs inside the base constructor.
                t = analytics.newTracker(getTrackingID());
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
		
	}
	
	public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
}
