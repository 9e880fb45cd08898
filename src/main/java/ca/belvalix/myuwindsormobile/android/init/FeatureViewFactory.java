/*
 * Builds a FeatureView from JSON with its id and one Tab for each entry of "tabs". Each tab's
 * target is resolved through the features already held by Configuration, and its icon through
 * Icons, so Configuration's features must be set first. An unknown target gives a tab with a null
 * feature, and an unknown icon name falls back to the default icon. Unlike
 * FeatureView.fromJSONObject, any missing key here propagates as an exception.
 */
package ca.belvalix.myuwindsormobile.android.init;

import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Feature;
import ca.belvalix.myuwindsormobile.android.model.FeatureView;
import ca.belvalix.myuwindsormobile.android.model.Icon;
import ca.belvalix.myuwindsormobile.android.model.Icons;
import ca.belvalix.myuwindsormobile.android.model.Tab;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;
import org.json2.JSONObject;

public class FeatureViewFactory {

	private static final String LOG_TAG = "FeatureViewFactory";

	public static FeatureView getFeatureView(JSONObject featureViewObject) {
		return new FeatureView(featureViewObject.getString("id"),
				getTabs(featureViewObject.getJSONArray("tabs")));
	}

	private static List<Tab> getTabs(JSONArray tabs) {
		List<Tab> result = new ArrayList<Tab>();

		for (int i = 0; i < tabs.length(); i++) {
			JSONObject tabData = tabs.getJSONObject(i);
			Feature f = Configuration.getInstance().getFeatures()
					.get(tabData.getString("target"));
			String label = tabData.getString("label");
			Icon ic = Icons.getInstance().getIcon(tabData.getString("icon"));
			result.add(new Tab(f, label, ic));
		}

		return result;

	}
}
