/*
 * One tab of a FeatureView: the Feature it opens (null when its target id is unknown), its label
 * and its Icon.
 */
package ca.belvalix.myuwindsormobile.android.model;

public class Tab {
	
	protected Feature target;
	protected String label;
	protected Icon icon;
	
	public Tab( Feature target, String label, Icon icon  ) {
		this.target = target;
		this.label = label;
		this.icon = icon;
	}
	
	public Feature getTarget() { return this.target; }
	public String getLabel() { return this.label; }
	public Icon getIcon() { return this.icon; }

}
