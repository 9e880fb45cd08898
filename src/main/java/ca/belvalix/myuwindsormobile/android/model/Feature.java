/*
 * Abstract base for anything a menu or tab can open, with an immutable id, icon name and title;
 * FeatureFactory creates its NativeFeature or WebFeature subclasses.
 */
package ca.belvalix.myuwindsormobile.android.model;

public abstract class Feature {

	protected final String id;
	protected final String iconName;
	protected final String titleText;

	protected Feature( String id, String iconName, String titleText ) {
		this.id = id;
		this.iconName = iconName;
		this.titleText = titleText;
	}

	public String getId() {
		return this.id;
	}
	
	public String getIconName() {
		return this.iconName;
	}

	public String getTitleText() {
		return this.titleText;
	}

}
