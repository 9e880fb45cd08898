/*
 * Bundles a name with three drawable resource ids: the full-size image, the small title image and
 * the tab image.
 */
package ca.belvalix.myuwindsormobile.android.model;

import ca.belvalix.myuwindsormobile.android.R;

public class Icon {

	private final int resource;
	private final int titleResource;
	private final int tabResources;
	private final String name;

	public Icon(String name, 
			int resource, 
			int titleResource,
			int tabResources) {
		this.name = name;
		// A zero id means no drawable was given and is replaced by an about fallback. For example,
		// Icons passes 0 as the tab image for campusRec, so that icon uses tab_about.
		if ( resource != 0 )
			this.resource = resource;
		else 
			this.resource = R.drawable.about;
		if ( titleResource != 0 )
			this.titleResource = titleResource;
		else
			this.titleResource = R.drawable.about_small;
		if ( tabResources != 0 )
			this.tabResources = tabResources;
		else
			this.tabResources = R.drawable.tab_about;
	}

	public String getName() {
		return this.name;
	}

	public int getResource() {
		return this.resource;
	}

	public int getTitleResource() {
		return this.titleResource;
	}
	
	public int getTabResources() {
		return this.tabResources;
	}


}
