/*
 * Describes one menu entry read from the configuration: its label, icon name, target view,
 * optional feature id and tab. It also holds a lazily created map of extra string attributes.
 * Items sort by label.
 */
package ca.belvalix.myuwindsormobile.android.model;

import java.util.HashMap;
import java.util.Map;

public class MenuItem implements Comparable<MenuItem> {

	protected final String id;
	protected final String label;
	protected final String iconName;
	protected final String viewID;
	protected final String featureID;
	protected final String tabs;
	protected Map<String, String> attrs = null;

	public MenuItem(String id, String label, String iconName, String view,
			String feature) {
		this.id = id;
		this.label = label;
		this.iconName = iconName;
		this.viewID = view;
		this.featureID = feature;
		// The five-argument form stores an empty tab string, so tabs is not null here. The
		// six-argument form keeps whatever value is passed.
		this.tabs = "";
	}

	public MenuItem(String id, String label, String iconName, String view,
			String feature, String tab) {
		this.id = id;
		this.label = label;
		this.iconName = iconName;
		this.viewID = view;
		this.featureID = feature;
		this.tabs = tab;
	}

	public String getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}

	public String getIconName() {
		return this.iconName;
	}

	public String getViewID() {
		return this.viewID;
	}

	public String getFeatureID() {
		return this.featureID;
	}

	public String getTabs() {
		return this.tabs;
	}

	public String getAttr(String key) {
		return (this.attrs == null ? null : this.attrs.get(key));
	}

	/**
	 * The map is created on first write under a lock, and a later write with the same key replaces
	 * the earlier value.
	 */
	public void setAttrs(String key, String value) {
		if (this.attrs == null) {
			synchronized (this) {
				if (this.attrs == null) {
					this.attrs = new HashMap<String, String>();
				}
			}
		}
		this.attrs.put(key, value);
	}

	@Override
	public int compareTo(MenuItem o) {
		// Orders by label, case-sensitively; both labels must be non-null.
		return this.label.compareTo(o.label);
	}
}
