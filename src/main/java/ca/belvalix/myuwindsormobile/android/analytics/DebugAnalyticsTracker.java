/*
 * Implements every IAnalyticsTracker method with an empty body, so callers can track events
 * unconditionally while nothing is sent or logged; AnalyticsTracker returns it for debuggable
 * builds.
 */
package ca.belvalix.myuwindsormobile.android.analytics;

public class DebugAnalyticsTracker implements IAnalyticsTracker {

	@Override
	public void trackAppLaunch(String version) {
	}
	
	@Override
	public void trackCJAMPlaybackStarted(String streamURL) {	
	}

	@Override
	public void trackIconSelection(String iconName) {
	}

	@Override
	public void trackTabSelection(String featureName, String tabName) {
	}

	@Override
	public void trackLoginAttempt(boolean successful) {
	}
	
	@Override
	public void trackListItemSelection(String itemName) {
	}
	
	@Override
	public void trackSavedCredentialUpdate(boolean saveUwinID,
			boolean savePassword) {
	}
}
