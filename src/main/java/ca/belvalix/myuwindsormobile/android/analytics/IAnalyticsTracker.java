/*
 * Contract for recording usage events, one method per kind; the sending implementations turn each
 * call into one analytics event hit, and the debug one discards it.
 */
package ca.belvalix.myuwindsormobile.android.analytics;

public interface IAnalyticsTracker {
	void trackAppLaunch(String version);
	void trackCJAMPlaybackStarted(String streamURL);
	void trackIconSelection(String iconName);
	void trackTabSelection(String featureName, String tabName);
	void trackListItemSelection(String itemName);
	void trackLoginAttempt(boolean successful);
	void trackSavedCredentialUpdate(boolean saveUwinID, boolean savePassword);
}
