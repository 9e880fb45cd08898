/*
 * Turns the configuration JSON string into model objects and stores them on the shared
 * Configuration singleton. parse builds one JSONObject, then fills menu icons, list items,
 * features, feature views and URLs in that order, each from its own top-level key. Features must
 * be stored before feature views are parsed, because each tab looks up its target in
 * Configuration.getFeatures(). A JSONException at any step is logged and stops the remaining
 * steps, but setters that already ran keep their new values.
 */
package ca.belvalix.myuwindsormobile.android.init;

import android.util.Log;

import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Feature;
import ca.belvalix.myuwindsormobile.android.model.FeatureView;
import ca.belvalix.myuwindsormobile.android.model.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

public class ConfigurationParser {

	private static final String LOG_TAG = "ConfigurationParser";

	public static void parse( String jsonString ) {
		// parse json configuration string object
		try {
			JSONObject jsonConf = new JSONObject(jsonString);
			Configuration config = Configuration.getInstance();
			Log.i(LOG_TAG, "Parsing icon data...");
			config.setIconMenuItems( getIcons(jsonConf) );
			Log.i(LOG_TAG, "Parsing list data....");
			config.setListMenuItems( getLists(jsonConf) );
			Log.i(LOG_TAG, "Parsing feature data...");
			// This must run before setFeatureViews, because FeatureView.fromJSONObject reads this
			// map through the singleton and would otherwise find no feature map.
			config.setFeatures( getFeatures(jsonConf) );
			Log.i(LOG_TAG, "Parsing feature view data...");
			config.setFeatureViews( getFeatureViews(jsonConf) );
			Log.i(LOG_TAG, "Parsing URLs");
			config.setUrls( getURLs(jsonConf) );
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Configuration JSON is invalid!");
			e.printStackTrace();
		}

	}
	
	/**
	 * Copies every member of the "urls" object into a map, reading each value as a string, so a
	 * member named news maps to its string value.
	 */
	protected static Map<String, String> getURLs( JSONObject config ) throws JSONException {
		JSONObject urlsObject = config.getJSONObject("urls");
		Map<String, String> result = new HashMap<String, String>();
		
		for ( String attrName : JSONObject.getNames(urlsObject) ) {
			result.put(attrName, urlsObject.getString(attrName));
		}
		
		return result;
	}
	
	/**
	 * Builds one feature per entry of "features" through FeatureFactory, keyed by its "id". When
	 * an id repeats, the later entry replaces the earlier one.
	 */
	protected static Map<String, Feature> getFeatures(
			JSONObject config) throws JSONException {
		JSONArray featureArray = config.getJSONArray("features");
		Map<String, Feature> result = new HashMap<String, Feature>();

		for (int i = 0; i < featureArray.length(); i++) {
			JSONObject feature = featureArray.getJSONObject(i);
			String id = feature.getString("id");
			result.put(id, FeatureFactory.getFeature(feature));
		}

		return result;
	}

	/**
	 * Views are keyed by the id each FeatureView reports, so a repeated id keeps the last view
	 * parsed.
	 */
	protected static Map<String, FeatureView> getFeatureViews(
			JSONObject config) throws JSONException {
		JSONArray featureViewArray = config.getJSONArray("featureViews");
		Map<String, FeatureView> map = new HashMap<String, FeatureView>();
		
		for ( int i = 0 ; i < featureViewArray.length() ; i++ ) {
			FeatureView newView = FeatureView.fromJSONObject( featureViewArray.getJSONObject(i) ); 
			map.put( newView.getId(), newView );
		}

		return map;
	}

	/**
	 * Entries of "menuIcons" keep their array order. The id, label, icon and view keys are
	 * required; feature is optional and stays null when absent.
	 */
	protected static List<MenuItem> getIcons( JSONObject config ) throws JSONException {
		JSONArray iconArray = config.getJSONArray("menuIcons");
		List<MenuItem> result = new ArrayList<MenuItem>();

		for (int i = 0; i < iconArray.length(); i++) {
			JSONObject icon = iconArray.getJSONObject(i);
			String id = icon.getString("id");
			String label = icon.getString("label");
			String iconName = icon.getString("icon");
			String view     = icon.getString("view");
			String feature = null;
			if ( icon.has("feature") ) {
				feature  = icon.getString("feature");
			}
			result.add(new MenuItem(id, label, iconName, view, feature));
		}
		
		return result;
	}

	/**
	 * Works like getIcons but reads "listIcons" and also an optional "tab". A missing tab is
	 * passed as null, whereas the five-argument MenuItem constructor stores an empty string.
	 */
	protected static List<MenuItem> getLists( JSONObject config ) throws JSONException {
		JSONArray iconArray = config.getJSONArray("listIcons");
		List<MenuItem> result = new ArrayList<MenuItem>();

		for (int i = 0; i < iconArray.length(); i++) {
			JSONObject icon = iconArray.getJSONObject(i);
			String id = icon.getString("id");
			String label = icon.getString("label");
			String iconName = icon.getString("icon");
			String view     = icon.getString("view");
			String feature = null;
			if ( icon.has("feature") ) {
				feature = icon.getString("feature");
			}
			String tab = null;
			if ( icon.has("tab") ) {
				tab  = icon.getString("tab");
			}
			result.add(new MenuItem(id, label, iconName, view, feature, tab) );
		}
		
		return result;
	}

}
