/*
 * Lazily creates one shared table that maps the icon keys used in the configuration to Icon
 * objects holding drawable ids. The table is filled once in the private constructor. getIcon does
 * not return null for a missing key, because it falls back to the about entry. Configuration's
 * constructor and the tab builders in FeatureView and FeatureViewFactory reach the table through
 * getInstance().
 */
package ca.belvalix.myuwindsormobile.android.model;

import ca.belvalix.myuwindsormobile.android.R;

import java.util.HashMap;
import java.util.Map;

public class Icons {
	
	private static Icons __instance = null;
	
	private Map<String,Icon> iconMap;
	/**
	 * This key is used when a lookup misses, so it must stay in the table for getIcon to have a
	 * fallback.
	 */
	private static final String defaultIcon = "about";
	
	
	private Icons() {
		// singleton class
		initialize();		
	}
	
	/**
	 * Each entry is keyed by the name the configuration refers to. Lookups go by that map key, and
	 * the name held inside each Icon need not match it (most entries pass "about"). Entries that
	 * pass 0 as the last id get tab_about as their tab image from the Icon constructor.
	 */
	private void initialize() {
		this.iconMap = new HashMap<String,Icon>();
		// Very unnecessarily verbose
		// begin verbose section...
		this.iconMap.put("residence", new Icon("residencehouse", R.drawable.residencehouse, R.drawable.residencehouse, R.drawable.residencehouse));
		this.iconMap.put("about",     new Icon("about", R.drawable.about, R.drawable.about_small, R.drawable.about_conf));
		this.iconMap.put("bookstore", new Icon("about", R.drawable.bookstore, R.drawable.bookstore_small, R.drawable.tab_about));
		this.iconMap.put("calendar",  new Icon("about", R.drawable.calendar, R.drawable.calendar_small, R.drawable.tab_about));
		this.iconMap.put("campusLife",new Icon("about", R.drawable.campuslife, R.drawable.campuslife_small, R.drawable.tab_campuslife));
		this.iconMap.put("campusRec", new Icon("about", R.drawable.campusrec, R.drawable.campusrec_small, 0));
		this.iconMap.put("cjam",      new Icon("about", R.drawable.cjam, R.drawable.cjam_small, 0));
		this.iconMap.put("courses",   new Icon("about", R.drawable.courses, R.drawable.courses_small, R.drawable.tab_courses));
		this.iconMap.put("dining",    new Icon("about", R.drawable.dining, R.drawable.dining_small, 0));
		this.iconMap.put("directory", new Icon("about", R.drawable.directory, R.drawable.directory_small, R.drawable.tab_directory));
		this.iconMap.put("email",     new Icon("about", R.drawable.email, R.drawable.email_small, 0));
		this.iconMap.put("emergency", new Icon("about", R.drawable.emergency, R.drawable.emergency_small, R.drawable.tab_emergency));
		this.iconMap.put("events",    new Icon("about", R.drawable.events, R.drawable.events_small, 0));
		this.iconMap.put("exams",     new Icon("about", R.drawable.exams, R.drawable.exams_small, R.drawable.tab_exams));
		this.iconMap.put("feedback",  new Icon("about", R.drawable.feedback, R.drawable.feedback_small, R.drawable.tab_feedback));
		this.iconMap.put("finance",   new Icon("about", R.drawable.finance, R.drawable.finance_small, 0));
		this.iconMap.put("international",   new Icon("about", R.drawable.international, R.drawable.international_small, 0));
		this.iconMap.put("lance",     new Icon("about", R.drawable.lance, R.drawable.lance_small, 0));
		this.iconMap.put("lancers",   new Icon("about", R.drawable.lancers, R.drawable.lancers_small, R.drawable.tab_lancersnews));
		this.iconMap.put("library",   new Icon("about", R.drawable.library, R.drawable.library_small, 0));
		this.iconMap.put("login",     new Icon("about", R.drawable.login, R.drawable.login_small, 0));
        this.iconMap.put("map",       new Icon("about", R.drawable.map,  R.drawable.map_small, 0));
		this.iconMap.put("messages",  new Icon("about", R.drawable.messages, R.drawable.messages_small, 0));
        this.iconMap.put("news",      new Icon("about", R.drawable.news, R.drawable.news_small, 0));
		this.iconMap.put("set",       new Icon("about", R.drawable.set, R.drawable.set_small, 0));
		this.iconMap.put("settings",  new Icon("about", R.drawable.settings, R.drawable.settings_small, 0));
		this.iconMap.put("social",    new Icon("about", R.drawable.social, R.drawable.social_small, 0));
		this.iconMap.put("uwinCard",  new Icon("about", R.drawable.uwincard, R.drawable.uwincard_small, R.drawable.tab_uwincard));
		this.iconMap.put("videos",    new Icon("about", R.drawable.videos, R.drawable.videos_small, 0));
        // ...end verbose section
	}
	
	/**
	 * Uses the same double-checked locking as Configuration: the lock is taken only while the
	 * instance is null, and the inner check keeps a second thread from building another table.
	 */
	public static Icons getInstance() {
		// lazy singleton implementation, thread-safe macro
		if (Icons.__instance == null){
			synchronized ( Icons.class ) {
				if (Icons.__instance == null) {
					Icons newInstance = new Icons();
					Icons.__instance = newInstance;
				}
			}
		}
		return Icons.__instance;
	}
	
	/**
	 * Returns the entry for the key, or the about entry when the key is unknown or null. For
	 * example, "campusRec" gives its own icon, while "weather" gives the about icon.
	 */
	public Icon getIcon( String id ) {
		Icon result = this.iconMap.get(id);
		if ( result == null ) {
			result = this.iconMap.get(Icons.defaultIcon);
		}
		return result;
	}

}
