/*
 * Sends the parent's events under the tracking ID read from the debug_analytics_id string resource
 * instead of the production one.
 */
package ca.belvalix.myuwindsormobile.android.analytics;

import android.content.Context;

import ca.belvalix.myuwindsormobile.android.R;

public class DevUsageAnalyticsTracker extends UsageAnalyticsTracker {

	protected DevUsageAnalyticsTracker(Context c) {
		super(c);
	}
	
	@Override
	protected String getTrackingID(){
		return context.getResources().getString(R.string.debug_analytics_id);
	}

}
