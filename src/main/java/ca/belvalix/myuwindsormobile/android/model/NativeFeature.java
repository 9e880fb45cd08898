/*
 * A Feature backed by a class looked up in NativeFeatureRecord. That class may be null, which
 * toString reports as "null class".
 */
package ca.belvalix.myuwindsormobile.android.model;

public class NativeFeature extends Feature {
	
	protected Class<?> featureClass;

	public NativeFeature(String id, String iconName, String titleText, 
			Class<?> featureClass) {
		super(id, iconName, titleText);
		this.featureClass = featureClass;
	}
	
	public Class<?> getFeatureClass() { return this.featureClass; }
	
	@Override
	public String toString() {
		return this.id + " - " + 
				(this.featureClass != null ? this.featureClass.getName() : "null class");
	}
	
}
