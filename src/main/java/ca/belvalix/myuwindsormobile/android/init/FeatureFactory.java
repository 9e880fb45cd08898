package ca.belvalix.myuwindsormobile.android.init;

import android.util.Log;

import ca.belvalix.myuwindsormobile.android.model.Feature;
import ca.belvalix.myuwindsormobile.android.model.NativeFeature;
import ca.belvalix.myuwindsormobile.android.model.NativeFeatureRecord;
import ca.belvalix.myuwindsormobile.android.model.WebFeature;

import org.json2.JSONObject;

/**
 * Chooses the Feature subclass for one entry of the "features" array.
 */
public class FeatureFactory {

	private static final String LOG_TAG = "FeatureFactory";
	
	/**
	 * Returns a new NativeFeature or WebFeature, as determined by
	 * the JSON object.
	 * @param featureJSON The JSON object, parsed from the configuration file.
	 * @return {@link NativeFeature} or {@link WebFeature}
	 */
	public static Feature getFeature( JSONObject featureJSON ) {
		// "id", "title" and "icon" are required for both kinds.
		String id = featureJSON.getString("id");
		String title = featureJSON.getString("title");
		String icon = featureJSON.getString("icon");
		
		Feature feature;
		// The presence of "url" alone decides the kind, whatever its value.
		if ( featureJSON.has("url") ) {
			// create a WebFeature
			Log.v(LOG_TAG, "Creating WebFeature " + id);
			String url = featureJSON.getString("url");
			feature = new WebFeature( id, icon, title, url );
		} else {
			// create a native feature
			Log.v(LOG_TAG, "Creating NativeFeature " + id);
			// Null when the id is not registered in NativeFeatureRecord; NativeFeature accepts a
			// null class.
			Class<?> featureClass = NativeFeatureRecord.getFeatureClass( id );
			feature = new NativeFeature( id, icon, title, featureClass );
		}
		
		return feature;
		
	}
	
}
