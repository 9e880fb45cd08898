/*
 * Pairs a view id with its ordered tabs. fromJSONObject builds the view from a JSON entry,
 * resolving each tab's target from Configuration's features and its icon from Icons, so the
 * features must already be stored.
 */
package ca.belvalix.myuwindsormobile.android.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

public class FeatureView {

	private static final String LOG_TAG = "FeatureView";
	
	protected String id;
	protected List<Tab> tabs;
	
	public FeatureView( String id, List<Tab> tabs ) {
		this.id = id;
		this.tabs = tabs;
	}
	
	public String getId() { return this.id; }
	public List<Tab> getTabs() { return this.tabs; }
	
	public static FeatureView fromJSONObject( JSONObject obj ) {
		Configuration c = Configuration.getInstance();
		List<Tab> tabs = new ArrayList<Tab>();
		JSONArray tabArray = obj.getJSONArray("tabs");
		for ( int i = 0 ; i < tabArray.length() ; i++ ) {
			JSONObject tabObj = tabArray.getJSONObject(i);
			// A tab whose target, label or icon key is missing or not a string is logged and left
			// out while the other tabs are kept. A missing "tabs" or "id" is not caught here.
			try {
				tabs.add( new Tab(c.getFeatures().get(tabObj.getString("target")),
						tabObj.getString("label"), Icons.getInstance().getIcon(tabObj.getString("icon"))) );
			} catch (JSONException e) {
				// skip tabs that fail to parse
				Log.e(LOG_TAG, "Error parsing JSON object");
				Log.e(LOG_TAG, tabObj.toString());	
			}
						
		}
				
		return new FeatureView( obj.getString("id"), tabs );
		
		
	}
	
}
