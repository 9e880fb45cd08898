/*
 * Holds the parsed application configuration as a lazily created process-wide singleton: menu icon
 * and list items, features and feature views keyed by id, and named URLs. ConfigurationParser
 * fills it through the setters, and later readers reach it through getInstance(). The two lists
 * start empty, while the three maps stay null until their setters run.
 */
package ca.belvalix.myuwindsormobile.android.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Configuration implements Serializable {

	private static final String LOG_TAG = "Configuration";

	private static Configuration __instance = null;

	private List<MenuItem> iconMenuItems;
	private List<MenuItem> listMenuItems;

	private Map<String, Feature> features;
	private Map<String, FeatureView> featureViews;
	private Map<String, String> urls;

	/**
	 * Calls Icons.getInstance() so that the icon table exists before any parsing asks for icons.
	 */
	public Configuration() {
		this.iconMenuItems = new ArrayList<MenuItem>();
		this.listMenuItems = new ArrayList<MenuItem>();

		// initialize icon map
		Icons.getInstance();

	}

	/**
	 * Double-checked locking: the outer null check skips the lock on later calls, and the inner
	 * check stops two threads that both saw null from each creating an instance.
	 */
	public static Configuration getInstance() {
		// lazy singleton implementation, thread-safe macro
		if (Configuration.__instance == null) {
			synchronized (Configuration.class) {
				if (Configuration.__instance == null) {
					Log.d(LOG_TAG,
							"Configuration instance does not exist! Instantiating...");
					Configuration newInstance = new Configuration();
					Configuration.__instance = newInstance;
				}
			}
		}
		return Configuration.__instance;
	}

	public Map<String, String> getUrls() {
		return this.urls;
	}

	public Map<String, Feature> getFeatures() {
		return this.features;
	}

	public Map<String, FeatureView> getFeatureViews() {
		return this.featureViews;
	}

	public List<MenuItem> getIconMenuItems() {
		return this.iconMenuItems;
	}

	public List<MenuItem> getListMenuItems() {
		return this.listMenuItems;
	}

	public void setUrls(Map<String, String> urls) {
		this.urls = urls;
	}

	public void setFeatures(Map<String, Feature> features) {
		this.features = features;
	}

	public void setFeatureViews(Map<String, FeatureView> fv) {
		this.featureViews = fv;
	}

	public void setIconMenuItems(List<MenuItem> iconMenuItems) {
		this.iconMenuItems = iconMenuItems;
	}

	public void setListMenuItems(List<MenuItem> listMenuItems) {
		this.listMenuItems = listMenuItems;
	}

}
