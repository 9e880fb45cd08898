package ca.belvalix.myuwindsormobile.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, settings are shown
	 * as a master/detail two-pane view on tablets. When true, a single pane is
	 * shown on tablets.
	 */
	Context context;
	Intent intent;
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get contextand setup the Action Bar
		context = this;
		setupActionBar();
		intent = getIntent();
	}

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The action bar exists only from API 11, so getActionBar is not called earlier.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Show the Up button in the action bar.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//When the Up button in the ActionBar is clicked, control comes here - not to onBackPressed!
		boolean handled = false;
		if (item.getItemId() == android.R.id.home ) {
			// NavUtils needs this activity's parent to be declared in the manifest.
			NavUtils.navigateUpFromSameTask(this);
			handled = true;		
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The single-pane screen is built here, after onCreate and the framework's own setup have
		// finished, rather than in onCreate.
		setupSimplePreferencesScreen();
	}

	/**
	 * Shows the simplified settings UI if the device configuration if the
	 * device configuration dictates that a simplified, single-pane UI should be
	 * shown.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		
		// In the simplified UI, fragments are not used at all and we
		// instead use the older PreferenceActivity APIs.
		if (isSimplePreferences(this)) {
			
	
			String uwinid = UWinMobileAppSharedPreferences.getInstance().getUwinID();		//Retrieves the saved ID
			// Add 'general' preferences.
			addPreferencesFromResource(R.xml.pref_general);
			PreferenceCategory settingheader = new PreferenceCategory(this); // Creates the category 
			settingheader.setTitle(R.string.pref_header_general);							//Sets the title for each category
			if(settingheader.getEditor() != null) {
				settingheader.getEditor().putString("uwinid", uwinid);
			}
			// Each category is appended just before the resource it heads, so the order of these
			// calls is the order seen on screen.
			settingheader = new PreferenceCategory(this);						//Defines the look and feel title
			settingheader.setTitle("Look And Feel");
			getPreferenceScreen().addPreference(settingheader);

			addPreferencesFromResource(R.xml.pref_background);
			settingheader = new PreferenceCategory(this);						//Defines the cjam TITLE
			settingheader.setTitle("CJAM");
			getPreferenceScreen().addPreference(settingheader);
			
			addPreferencesFromResource(R.xml.pref_cjam);
			settingheader = new PreferenceCategory(this);								//Defines the about title
			settingheader.setTitle("About");
			getPreferenceScreen().addPreference(settingheader);
			
			addPreferencesFromResource(R.xml.pref_about);
			settingheader = new PreferenceCategory(this);	
			settingheader.setDefaultValue(true);
			getPreferenceScreen().addPreference(settingheader);
		
			addPreferencesFromResource(R.xml.pref_notification);
			settingheader = new PreferenceCategory(this);
			getPreferenceScreen().addPreference(settingheader);
			addPreferencesFromResource(R.xml.pref_data_sync);
			
	
			// findPreference returns null for a key that isn't in the loaded resources, and none
			// of these binders check for null, so every key listed here must exist in one of the
			// XML files added above.
			bindPreferenceSummaryToValueBoolean(findPreference("sign_automatically_checkbox"));		//Sets up the remember-ID checkbox
			bindPreferenceSummaryToValue(findPreference("uwinid"), this);							//Shows the saved ID in the settings page
			bindPreferenceSummaryToValue(findPreference("password"), this);
			bindPreferenceSummaryToLogout(findPreference("logout"), this);
			
			bindPreferenceSummaryToValue(findPreference("background"), this);		//Shows the background title in the settings page under look and feel. 
			bindPreferenceSummaryToValue(findPreference("fontcolor"), this);			//Shows the font color
			bindPreferenceSummaryToValueCJAM(findPreference("play_cjam"));
			bindPreferenceSummaryToValue(findPreference("about"), this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		// Two panes appear only on extra-large screens where the simple layout isn't forced, which
		// also requires API 11 or above.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// screenLayout packs several fields, so the size bits are masked out before comparing.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if we cannot run in dual pane (version with pref headers is not supported), or by
	 * the device being running on a non-tablet device.
	 */
	private static boolean isSimplePreferences(Context context) {
		// Simple mode applies when forced by the flag, below Honeycomb, or on anything smaller
		// than extra-large.
		return ALWAYS_SIMPLE_PREFS
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		// In simple mode no headers are loaded, so the activity shows the single screen built in
		// onPostCreate.
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	/**
	 * A preference click listener that never consumes the click.
	 */
	private static Preference.OnPreferenceClickListener sBindPreferenceSummaryToValueClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference instanceof EditTextPreference) {
				if (preference.getKey().equals("logout")) {
				}
			}
			// Never consumes the click, so the preference's default handling still runs.
			return false;
		}
	};
	
	/**
	 * Only 1 gives "White". 0 and every other value give "Black".
	 */
	private static String getFontColor() {
		String fontcolor;
		
		switch(UWinMobileAppSharedPreferences.getInstance().getInt("home_screen_font", 0)) {
		case 0:	
			fontcolor = "Black";
			break; 
		case 1: 
			fontcolor = "White";
			break; 
		default: 
			fontcolor = "Black";
			break; 
		}
		
		return fontcolor; 
	}

	/**
	 * Maps the stored home_screen_background value to a label. Values 0 to 4 are named, and
	 * anything else, including 5, gives "Default".
	 */
	private static String getBackground() {
		String background = "Default";

		switch(UWinMobileAppSharedPreferences.getInstance().getInt("home_screen_background", 0)) {
		case 0:			
			background = "Default";
			break; 
		case 1: 
			background = "Lancers";
			break; 
		case 2: 
			background = "Track And Field";
			break; 
		case 3: 
			background = "Basketball";
			break; 
		case 4: 
			background = "Football";
			break; 
		default: 
			background = "Default";
			break; 
		}

		return background; 
	}
	
		private void bindPreferenceSummaryToLogout(Preference preference, Context context) {
			try {
				int credentialsCacheOption =	UWinMobileAppSharedPreferences.getInstance().getUwinIDCacheOption();
				// Logout is clickable only while credentials are cached, which means a non-zero
				// cache option.
				preference.setEnabled(credentialsCacheOption != UWinMobileAppSharedPreferences.SAVE_NOTHING);
				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						confirmAndDeleteDialog();
					// false lets the preference's own click handling run after the dialog is
					// shown.
					return false;
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	private static void bindPreferenceSummaryToValue(Preference preference,
			 Context context) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		// Keys other than uwinid, password, play_cjam, background and fontcolor keep only the
		// shared listener and get no initial title or summary.
		String uwinid = UWinMobileAppSharedPreferences.getInstance().getUwinID();
		String password = UWinMobileAppSharedPreferences.getInstance().getUwinIDPassword();
		if (preference.getKey().equals("uwinid")) {
			preference.setEnabled(true);
			preference.setTitle("UWin Id : " + uwinid);
			((EditTextPreference) preference).setText(uwinid);

			// Replaces the shared listener set at the top of this method.
			preference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							UWinMobileAppSharedPreferences.getInstance().setUWINIDOnly(newValue.toString());
							preference.setTitle("UWin Id : " + newValue);
							return true;
						}
					});

		} else if (preference.getKey().equals("password")) {
			String pass = "";
			// One asterisk per character. For example, "abc12" becomes "*****", so only the length
			// shows.
			for (int i = 0; i < password.length(); i++)
				pass += "*";
			preference.setTitle("Password :" + pass);
			((EditTextPreference) preference).setText(pass);
			preference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The raw new value is stored. Only the title is masked.
							UWinMobileAppSharedPreferences.getInstance().setPasswordOnly(newValue.toString());
							String pass = "";
							for (int i = 0; i < newValue.toString().length(); i++)
								pass += "*";
							preference.setTitle("Password :" + pass);
							return true;
						}
					});
			preference.setEnabled(true);
		} else if (preference.getKey().equals("play_cjam")) {

			// Any non-zero value means checked.
			int cjam = UWinMobileAppSharedPreferences.getInstance().getInt("cjamEnabled",0);
			boolean checked;
			if (cjam != 0)
				checked = true;
			else
				checked = false;
			((CheckBoxPreference) preference).setChecked(checked);

			preference.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(	Preference preference, Object newValue) {
															boolean c;
															
															// Only Boolean true enables CJAM. Any other value,
															// including a non-Boolean, disables it.
															if(newValue instanceof Boolean && (Boolean)newValue==true) {
								    							  	c = true;
								    							  UWinMobileAppSharedPreferences.getInstance().setCjamEnabled(1);
								    						 }
								    						 else  {
								    							 c = false;	
								    							 UWinMobileAppSharedPreferences.getInstance().setCjamEnabled(0);
								    						 }
															((CheckBoxPreference) preference).setChecked(c);
															return true; 
														}	
			});										
		} else if (preference.getKey().equals("background")) {
			int index;
			String options[] = new String[] { "Default", "Lancers",
					"Track and Field", "Basketball", "Football", "Dillon Hall" };
			int val = UWinMobileAppSharedPreferences.getInstance().getInt("home_screen_background",0);
			// options holds six labels, indices 0 to 5. Stored values above 6 fall back to index
			// 0, "Default".
			if (val > 6)
				index = 0;
			else
				index = val;
		

			preference.setSummary(options[index]);
			preference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// ListPreference delivers its value as a string. A non-numeric value
							// makes parseInt throw NumberFormatException, and the result indexes
							// options directly.
							int ind = Integer.parseInt(newValue.toString());
							String options[] = new String[] { "Default",
									"Lancers", "Track and Field", "Basketball", "Football", "Dillon Hall" };

							
							UWinMobileAppSharedPreferences.getInstance().setHomeScreenBackgroundSelection(ind);
							preference.setSummary(options[ind]);
							// Background and font colour changes send the same local action, so a
							// receiver refreshes on either one.
							Intent intent = new Intent("background-changed");
							// You can also include some extra data.
							intent.putExtra("message", "background is changed");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							return true;
						}
					});
		} else if (preference.getKey().equals("fontcolor")) {

			preference.setSummary(getFontColor());
			preference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							int ind = Integer.parseInt(newValue.toString());
							UWinMobileAppSharedPreferences.getInstance().setHomeScreenFontColorSelection(ind);
							preference.setSummary(getFontColor());
							// Same "background-changed" action as the background handler. Only the
							// extra message differs.
							Intent intent = new Intent("background-changed");
							// You can also include some extra data.
							intent.putExtra("message", "background changed!");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							return true;
						}
					});
		}
	}

	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {	
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {

			String stringValue = value.toString();

			if (preference instanceof CheckBoxPreference) {
				if (preference.getKey().equals("sign_automatically_checkbox")) {
					boolean sign_automatically_option = true;
				
					if (UWinMobileAppSharedPreferences.getInstance().getUwinIDCacheOption() == UWinMobileAppSharedPreferences.SAVE_NOTHING)
						sign_automatically_option = false;
					((CheckBoxPreference) preference)
							.setChecked(sign_automatically_option);
					
					// A null or empty ID disables the checkbox.
					try {
						String uwinIDVal = UWinMobileAppSharedPreferences.getInstance().getUwinID();
						boolean is_uwinIDVal_exists = true;
						if (uwinIDVal == null) is_uwinIDVal_exists = false;

						preference.setEnabled(is_uwinIDVal_exists && (uwinIDVal.length() > 0));	//Initial state of the remember-ID checkbox
					} catch (Exception e) {
					}
				
				}
				if (preference.getKey().equals("play_cjam")) {
															boolean c = UWinMobileAppSharedPreferences.getInstance().getBoolean("cjamEnabled", false);
															((CheckBoxPreference) preference).setChecked(c);										
														}
				if (preference.getKey().equals("notifications_new_message")) {
				}
			} else if (preference instanceof EditTextPreference) {
				String uwinid = UWinMobileAppSharedPreferences.getInstance().getUwinID();
				String password = UWinMobileAppSharedPreferences.getInstance().getUwinIDPassword();
				if (preference.getKey().equals("uwinid")) {
					preference.setTitle("UWin Id : " + uwinid);
					((EditTextPreference) preference).setText(uwinid);
					preference.setEnabled(false);
				} else if (preference.getKey().equals("password")) {
					String pass = "";
					for (int i = 0; i < password.length(); i++)
						pass += "*";
					preference.setTitle("Password :" + pass);
					preference.setEnabled(false);
				} else if (preference.getKey().equals("logout")) {
				}
			} else if (preference instanceof ListPreference) {
				
					int index = 0;
					int val = UWinMobileAppSharedPreferences.getInstance().getHomeScreenBackground();
					String options[] = new String[] { "Default", "Lancers",
							"Track and Field", "Basketball", "Football", "Dillon Hall" };
					// Same clamp as in bindPreferenceSummaryToValue: values above 6 become 0.
					if (val > 6)
						index = 0;
					else
						index = val;
					if (preference.getKey().equals("background")) {
						preference.getTitle();
						preference.setSummary(options[index]);
					} else if (preference.getKey().equals("fontcolor")) {
						preference.getTitle();
						preference.setSummary(getFontColor());
					}
				// This overwrites any summary set above with the entry that matches stringValue. A
				// value not among the entry values gives index -1 and a null summary.
				ListPreference listPreference = (ListPreference) preference;
				index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);

			} else if (preference instanceof RingtonePreference) {
				// An empty value leaves the summary as it was.
				if (!TextUtils.isEmpty(stringValue)) {
					Ringtone ringtone = RingtoneManager.getRingtone(
							preference.getContext(), Uri.parse(stringValue));

					// getRingtone returns null when the URI can't be resolved to a ringtone, and
					// the summary is then cleared.
					if (ringtone == null) {
						preference.setSummary(null);
					} else {
						String name = ringtone
								.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}
			} else {
				preference.setSummary(stringValue);
			}
			// true lets the framework store the new value.
			return true;
		}
	};

	public void confirmAndDeleteDialog() {
		// Uses the context field set in onCreate, so this must not run before onCreate.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle("Warning");
			// setCancelable(false) means back and outside touches don't dismiss the dialog. Only
			// Yes or No close it.
			alertDialogBuilder
			.setMessage("This action will also remove all the saved credentials. Do you want to continue?")
			.setCancelable(false)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//if checked, then remove uwinID and password from shared pref	
					UWinMobileAppSharedPreferences.Editor edit = UWinMobileAppSharedPreferences.getInstance().edit();
					edit.setUWinIDCacheOption(UWinMobileAppSharedPreferences.SAVE_NOTHING);
					edit.setUwinID(null);
					edit.setUwinIDPassword(null);
					edit.setUWinIDRemember(false);
					try {
						// commit is synchronous and returns true only when the write succeeded.
						// Logout, cookie removal and restart happen only then.
						if(edit.commit()) {	
							// Runs off the UI thread. The local credentials are already cleared
							// whatever the server does.
							new Logout().execute("https://campus.example/c/portal/logout");
							removeMyBelvaLixSession();
							// Finishing and restarting with the same intent rebuilds the screen
							// from the cleared store, leaving logout disabled and the checkbox
							// unchecked.
							SettingsActivity.this.finish();
							SettingsActivity.this.startActivity(SettingsActivity.this.getIntent());
						}	      
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})

			.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Nothing is stored, and the checkbox keeps its previous state because the
					// change listener returned false.
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	private void bindPreferenceSummaryToValueCJAM(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		int value = UWinMobileAppSharedPreferences.getInstance().getCjam();
		CheckBoxPreference cjam = (CheckBoxPreference) preference;
		// The initial summary is not set here. It appears only after the first change.
		cjam.setChecked(value == 0 ? false: true);

		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue){
				// equals(false) autoboxes to Boolean.FALSE. Anything else, including a non-Boolean
				// value, enables CJAM.
				if(newValue.equals(false)){
					UWinMobileAppSharedPreferences.getInstance().setCjamEnabled(0);
					preference.setSummary("Check to enable CJAM");
				} 
				else{
					UWinMobileAppSharedPreferences.getInstance().setCjamEnabled(1);
					preference.setSummary("Uncheck to disable CJAM");
				}
				return true;
			}
		});
	}
	
	private void bindPreferenceSummaryToValueBoolean(Preference preference) {
		// Set the listener to watch for value changes.
		preference
		.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getBoolean(
								preference.getKey(), true));

		// A preference holds one change listener, so this replaces the shared listener set above.
		// The shared listener only runs once, through the direct call that sets up the checked and
		// enabled state.
		preference
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.equals(false)) {
					confirmAndDeleteDialog();
				} 
				else {
					UWinMobileAppSharedPreferences.Editor editor =	UWinMobileAppSharedPreferences.getInstance().edit();
					editor.setUWinIDCacheOption(UWinMobileAppSharedPreferences.SAVE_UWINID);

					editor.commit();
					((CheckBoxPreference) preference).setChecked(true);
				}

				// Returning false stops the framework from storing newValue or toggling the
				// checkbox. The remember-ID state lives only in UWinMobileAppSharedPreferences:
				// unchecking waits for the dialog, and checking writes the cache option directly
				// and checks the box.
				return false;
			}
		});
	}

	
	class Logout extends AsyncTask<String, Void, String> {

		private Exception exception;

		/**
		 * Posts an empty form body to urls[0] with a new client, shut down once it answers. The
		 * response is not read, and errors are only logged, so the caller never learns whether the
		 * session ended server-side.
		 */
		protected String doInBackground(String... urls) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urls[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient.execute(httppost);
				httpclient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
		
	private void removeMyBelvaLixSession() {
		CookieManager cm = null;
		try{
			cm = CookieManager.getInstance();
		}
		catch(IllegalStateException e) {
			// On older platforms getInstance throws IllegalStateException until CookieSyncManager
			// has been created. It is created here and the call retried.
			CookieSyncManager.createInstance(this); 
			cm = CookieManager.getInstance();	
		}
		// Removes only cookies without an expiry, so WebViews no longer send the portal session.
		cm.removeSessionCookie();
	}
	
	
	// This fragment shows notification preferences only. It is used when the
	// activity is showing a two-pane settings UI.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotificationPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notification);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"), getActivity());
		}
	}

	// This fragment shows data and sync preferences only. It is used when the
	// activity is showing a two-pane settings UI.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class DataSyncPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_data_sync);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("sync_frequency"), getActivity());
		}
	}
	
	// This fragment shows version preferences only. It is used when the
	// activity is showing a two-pane settings UI.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class VersionPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_version);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("version"), getActivity());
		}
	}
	// This fragment shows about preferences only. It is used when the
	// activity is showing a two-pane settings UI.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class AboutPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_about);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("about"), getActivity());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class CJamPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_cjam);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("play_cjam"), getActivity());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LookAndFeelPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_background);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value.
			bindPreferenceSummaryToValue(findPreference("background"), getActivity());
			// Both list preferences share this fragment. Each one gets its own summary and
			// broadcast handler.
			bindPreferenceSummaryToValue(findPreference("fontcolor"), getActivity());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		
		/**
		 * A static nested fragment can't call the activity's instance methods, hence this separate
		 * copy using getActivity().
		 */
		private void removeMyBelvaLixSession() {
			CookieManager cm = null;
			try{
				cm = CookieManager.getInstance();
			}
			catch(IllegalStateException e) {
				CookieSyncManager.createInstance(getActivity()); 
				cm = CookieManager.getInstance();	
			}
			cm.removeSessionCookie();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);

			/**
			 *  When the remember-ID checkbox is toggled OFF, the credentials are removed after confirmation
			 */
			Preference sign_automatically = findPreference("sign_automatically_checkbox");
			// Set the listener to watch for value changes.
			int credentialsCacheOption = UWinMobileAppSharedPreferences.getInstance().getUwinIDCacheOption();
			((CheckBoxPreference)sign_automatically).setChecked(credentialsCacheOption == UWinMobileAppSharedPreferences.SAVE_NOTHING ? false: true);
				
		
			// The bindPreferenceSummaryToValueBoolean call below sets its own listener on the same
			// preference, and only the last listener set is active. Keep this in mind if the order
			// of these calls changes.
			sign_automatically.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue){
						if(newValue.equals(false)){
							confirmAndDeleteDialogDualScreen();
						} 
						else{
							UWinMobileAppSharedPreferences.Editor editor = UWinMobileAppSharedPreferences.getInstance().edit(); 
							editor.setUWinIDCacheOption(UWinMobileAppSharedPreferences.SAVE_UWINID);
							// apply writes asynchronously and reports no result, unlike commit in
							// the other handlers.
							editor.apply();
						}
						return true;
					}
				});
			
			bindPreferenceSummaryToValueBoolean(findPreference("sign_automatically_checkbox"));
			bindPreferenceSummaryToValue(findPreference("uwinid"), getActivity());
			bindPreferenceSummaryToValue(findPreference("password"), getActivity());
		}
		
		private void bindPreferenceSummaryToValueBoolean(Preference preference) {			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
			preference.setOnPreferenceClickListener(sBindPreferenceSummaryToValueClickListener);
			sBindPreferenceSummaryToValueListener.onPreferenceChange(	preference,
											PreferenceManager.getDefaultSharedPreferences(
											preference.getContext()).getBoolean(	preference.getKey(), true));
	
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {		
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if(newValue.equals(false)){
						confirmAndDeleteDialogDualScreen();
					} else{
						
						UWinMobileAppSharedPreferences.Editor editor =	UWinMobileAppSharedPreferences.getInstance().edit();
						editor.setUWinIDCacheOption(UWinMobileAppSharedPreferences.SAVE_UWINID);
						editor.commit();
						((CheckBoxPreference) preference).setChecked(true);
					}
				// false keeps the checkbox unchanged until the dialog's outcome is stored, as in
				// the single-pane handler; checking stores the option and checks the box at once.
				return false;
				}
			});
		}
		
		public void confirmAndDeleteDialogDualScreen() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle("Warning");
			alertDialogBuilder
				.setMessage("This action will also remove all the saved credentials. Do you want to continue?")
					.setCancelable(false)		
						.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {		//if checked, then remove uwinID and password from shared pref	
																UWinMobileAppSharedPreferences.Editor edit = UWinMobileAppSharedPreferences.getInstance().edit();
																edit.setUWinIDCacheOption(UWinMobileAppSharedPreferences.SAVE_NOTHING);
																edit.setUwinID(null);
																edit.setUwinIDPassword(null);
																edit.setUWinIDRemember(false);
																try {
																	if(edit.commit()) {	
																		new Logout().execute("https://campus.example/c/portal/logout");
																		removeMyBelvaLixSession();
																		// The fragment is not restarted after the
																		// credentials are cleared. Receivers of this local
																		// broadcast are left to refresh instead.
																		Intent intent = new Intent("background-changed");
																		intent.putExtra("message", "background changed");
																		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
																	}	      
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														})
						.setNegativeButton("No",
														new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
		}

	    /**
	     * The outer Logout is a non-static inner class and needs a SettingsActivity instance,
	     * which this static fragment lacks, so the fragment keeps its own.
	     */
	    class Logout extends AsyncTask<String, Void, String> {

	        private Exception exception;

	        protected String doInBackground(String... urls) {
	            try {
	        		      HttpClient httpclient = new DefaultHttpClient();
	        		      HttpPost httppost = new HttpPost(urls[0]);
	        		      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        		      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        		      httpclient.execute(httppost);
	            }
	            catch (ClientProtocolException e) {
	            	e.printStackTrace();
	            } 
	            catch (IOException e) {
	            	e.printStackTrace();
	            }
	            return null;
	        }
	    }
	    
	}
}
