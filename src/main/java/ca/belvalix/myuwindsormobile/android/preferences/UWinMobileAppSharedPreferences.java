package ca.belvalix.myuwindsormobile.android.preferences;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.task.PushSettings;

/**
 * This class is used to represent Shared Preferences within the Mobile Application.
 * It is also used for modifying the Preferences, via a subclass, Editor.
 * <p>When adding a preference, add a key constant, a getter and setter here,
 * and a matching setter in Editor.</p>
 */
public class UWinMobileAppSharedPreferences extends EncryptedSharedPreferences
{
	/* Field names as they will display in the Preferences File.
	 * Never modify, or you will modify the value long term.
	 */
	private static final String applicationVersionCode = "applicationVersionCode";

	/* Credential caching options, in increasing order:
	 * save nothing, save the UWin ID only, save the UWin ID and password.
	 */
	public static final int SAVE_NOTHING = 0;
	/**
	 * Callers compare these options with >= and <, so each option must stay numerically above the
	 * one that saves less.
	 */
	public static final int SAVE_UWINID = 1;
	public static final int SAVE_UWINID_AND_PASSWORD = 2;
	
	
	/**
	 * The stored key differs from the constant's name. Only the string is persisted, so the string
	 * must not change.
	 */
	private static final String runInitializationWizardOnStartup = "runInitializationWizardOnNextStartup";
	
	private static final String uwinIDFieldName = "uwinid";
	private static final String uwinIDCacheOptionFieldName = "uwinid_cache_option";
	private static final String uwinIDPasswordFieldName = "uwinid_password";
	private static final String uwinIDRememberFieldName = "uwinid_remember";
	private static final String pushEnabled = "pushEnabled";
	private static final String cjamEnabled = "cjamEnabled";
	
	private static final String homeScreenFontColorName = "home_screen_font";
	private static final String homeScreenBackgroundFieldName = "home_screen_background";
	
	private static final String configFileLastUpdateTime ="configFileLastUpdateTime";
	private static final String lastConfigFileRetrieved = "lastConfigFileRetrieved";
	
	private UWinMobileAppSharedPreferences(Context c)
	{
		super(c, c.getSharedPreferences(preferenceFileName, preferenceFileMode));
	}

	private static final String preferenceFileName = "preferences";
	private static final int preferenceFileMode = Context.MODE_PRIVATE;
	private static UWinMobileAppSharedPreferences _instance = null;
	public static synchronized UWinMobileAppSharedPreferences getInstance(Context c)
	{
		// Only the first caller's Context is kept. Contexts passed on later calls are ignored.
		if (_instance == null)
			_instance = new UWinMobileAppSharedPreferences(c);

		return _instance;
	}
	
	public static synchronized UWinMobileAppSharedPreferences getInstance()
	{
		// This overload works only after getInstance(Context) has been called at least once.
		if (_instance == null)
			throw new IllegalStateException("An instance of UWinMobileAppSharedPreferences has not yet been instantiated. You " +
					"must first call getInstance(Context c)");

		return _instance;
	}

	public int getVersionCode()
	{
		// Returns 4 when no version code has been stored yet.
		return getInt(applicationVersionCode, 4);
	}

	public void setVersionCode(int code)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setApplicationVersionCode(code);
		editor.commit();
	}
	
	public boolean getRunInitializationWizardOnStartup()
	{
		return getBoolean(runInitializationWizardOnStartup, false);
	}

	public void setRunInitializationWizardOnStartup(boolean value)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setRunInitializationWizardOnStartup(value);
		editor.commit();
	}

	/**
	 * <code>getCredentials()</code> is a convenience method that retrieves the Username
	 * and Password for the student, returned as a Pair(username, password).
	 * @return Pair<username, password>
	 */
	public Pair<String, String> getCredentials()
	{
		// Missing entries come back as empty strings.
		return new Pair<String, String>(getUwinID(), getUwinIDPassword());
	}

	/**
	 * <code>setCredentials()</code> saves the Username and Password for the student.
	 * @param username to be saved.
	 * @param password to be saved.
	 */
	public void setCredentials(String username, String password)
	{
		setCredentials(username, password, SAVE_UWINID_AND_PASSWORD);
	}
	public void setUWINIDOnly(String username)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		
		try{
		// If IllegalStateException is thrown, a CookieSyncManager is created for this context and
		// the session cookie removed, and the method then goes on to store the ID.
		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
		}
		catch(IllegalStateException exception)
		{
			exception.printStackTrace();
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();
			cm.removeSessionCookie();
		}
		
		// The ID is lowercased for both storage and the push alias, so the two stay identical.
		editor.setUwinID(username.toLowerCase());
		editor.setUWinIDCacheOption(SAVE_UWINID_AND_PASSWORD);
		
		// Setup push notifications.
		PushSettings.setAlias(username.toLowerCase());
		PushSettings.setTags("DEFAULT, Version 2.0");
		
		editor.commit();
	}
	
	public void setPasswordOnly(String password)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setUwinIDPassword(password);
		editor.setUWinIDCacheOption(SAVE_UWINID_AND_PASSWORD);
		editor.commit();
	}
	
	/**
	 * <code>setCredentials()</code> saves the Username and Password for the student,
	 * as far as the cache option allows.
	 * @param username to be saved.
	 * @param password to be saved.
	 * @param cacheOption one of SAVE_NOTHING, SAVE_UWINID or SAVE_UWINID_AND_PASSWORD
	 */
	public void setCredentials(String username, String password, int cacheOption)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		
		// The option is stored exactly as given. Values below SAVE_UWINID save no ID, and values
		// at or above SAVE_UWINID_AND_PASSWORD save both the ID and the password.
		editor.setUWinIDCacheOption(cacheOption);
		
		// Example: cacheOption 1 stores the ID and stores null in place of the password.
		editor.setUwinID(cacheOption >= SAVE_UWINID ? username : null);
		editor.setUwinIDPassword(cacheOption < SAVE_UWINID_AND_PASSWORD ? null : password);
		// The preferences are committed before the push alias changes. The alias then follows the
		// same threshold that was used for storing the ID.
		editor.commit();

		// Setup push.
		if(cacheOption >= SAVE_UWINID)
		{
			Log.i("UWinMobileAppSharedPreferences", "Setting UA alias to " + username);
			PushSettings.setAlias(username);
			PushSettings.setTags("DEFAULT, Version 2.0");
		}
		else
		{
			Log.i("UWinMobileAppSharedPreferences", "Clearing UA alias.");
			PushSettings.setAlias(null);
			PushSettings.setTags("DEFAULT", "NO_ID");
		}
	}
	
	public void setHomeScreenBackgroundSelection(int selection)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		// Any exception from storing or committing is only printed, so the selection may go
		// unsaved without the caller knowing.
		try
        {
			editor.setHomeScreenBackground(selection);
			editor.commit();
                
        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
        }
		
	}
	
	public void setHomeScreenFontColorSelection(int selection)
	{
		// Like the background setter, failures here are only printed.
		UWinMobileAppSharedPreferences.Editor editor = edit();
		try
        {
			editor.setHomeScreenFontColor(selection);
			editor.commit();
                
        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
        }
		
	}
	
	public void setCjamEnabled(int selection)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		
		// The selection is stored unchecked. getCjam returns 0 when nothing has been saved.
		editor.setCjam(selection);
		editor.commit();
		
	}
	
	private static final String promptedForPush = "promptedForPush";
	public void setPromptedForPush(boolean value){
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setPromptedForPush(value);
		editor.commit();
	}
	
	public boolean getPromptedForPush(){
		return getBoolean(promptedForPush, false);
	}

	public int getCjam() 
	{
		return getInt(cjamEnabled, 0);
	}

	public String getUwinID()
	{
		return getString(uwinIDFieldName, "");
	}

	public String getUwinIDPassword()
	{
		return getString(uwinIDPasswordFieldName, "");
	}

	public boolean getUwinIDRemember()
	{
		return getBoolean(uwinIDRememberFieldName, false);
	}
	
	public int getUwinIDCacheOption()
	{
		return getInt(uwinIDCacheOptionFieldName, SAVE_NOTHING);
	}

	public int getHomeScreenFontColor() 
	{
		int color = Color.BLACK;
		// 0, which is also the default, maps to white. 1 and every other value map to black.
		int fontcolor = getInt(homeScreenFontColorName, 0);
        switch(fontcolor)
        {
        case 0:
        	color = Color.WHITE;
        	break;
        case 1:
        	color = Color.BLACK;
        }
		return color;
	}

	public int getHomeScreenBackground() 
	{
		// The stored value is the drawable resource ID itself, not an index. Any ID that is not
		// listed, including a stale one, falls back to background1.
		int backgroundResource = getInt(homeScreenBackgroundFieldName, 0);
		
		switch (backgroundResource)
		{
		case R.drawable.background1:
		case R.drawable.background2:
		case R.drawable.background3:
		case R.drawable.background4:
		case R.drawable.background9:
		case R.drawable.background10:
			break;
		case 0:
		default: // Unknown selections fall back to the first background.
			backgroundResource = R.drawable.background1;
			break;
		}
		return backgroundResource;
	}



	/* Setters and getters for Push Notification settings */
	public boolean getPushEnabled()
	{
		return getBoolean(pushEnabled, false);
	}
	
	public void setPushEnabled(boolean pushEnabled)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setPushEnabled(pushEnabled);
		editor.commit();
	}
	
	/*Setters and getters for the configuration file cache*/
	public long getConfigFileLastUpdateTime()
	{
		return getLong(configFileLastUpdateTime, 0);
	}
	
	public String getLastConfigFileRetrieved()
	{
		return getString(lastConfigFileRetrieved, "");
	}
	
	public void setConfigFileLastUpdateTime(long value)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setConfigFileLastUpdateTime(value);
		editor.commit();
	}
	
	public void setLastConfigFileRetrieved(String value)
	{
		UWinMobileAppSharedPreferences.Editor editor = edit();
		editor.setLastConfigFileRetrieved(value);
		editor.commit();
	}

	@Override
	public Editor edit()
	{
		// Each call wraps a fresh delegate editor. Nothing written through it is persisted until
		// commit.
		return new Editor(super.edit());
	}

	public class Editor extends EncryptedSharedPreferences.Editor
	{
		/**
		 * All values are written through this delegate. This Editor's own superclass state is not
		 * used by these setters.
		 */
		protected EncryptedSharedPreferences.Editor editorDelegate;

		/**
		 * Creates an Editor that wraps another one so that we can access our own special methods.
		 * @param delegate the editor that stores the values
		 */
		public Editor(EncryptedSharedPreferences.Editor delegate)
		{
			this.editorDelegate = delegate;
		}
		/*NOTE: To modify anything else, use:
		 * editorDelegate.putTypeName(uniqueName1, value);
		 * where uniqueName1 is the static private field name, and
		 * value is the changed TypeName value.*/
		
		public void setPromptedForPush(boolean value){
			// This setter returns void, so it cannot be chained like the others.
			editorDelegate.putBoolean(promptedForPush, value);
		}

		public Editor setApplicationVersionCode(int code)
		{
			editorDelegate.putInt(applicationVersionCode, code);
			return this;
		}

		public Editor setRunInitializationWizardOnStartup(boolean value)
		{
			editorDelegate.putBoolean(runInitializationWizardOnStartup, value);
			return this;
		}
		
		public Editor setUwinID(String value)
		{
			editorDelegate.putString(uwinIDFieldName, value);
			return this;
		}

		public Editor setCjam(int value)
		{
			editorDelegate.putInt(cjamEnabled, value);
			return this;
		}
		public Editor setUwinIDPassword(String value)
		{
			editorDelegate.putString(uwinIDPasswordFieldName, value);
			return this;
		}

		public Editor setUWinIDRemember(boolean value)
		{
			editorDelegate.putBoolean(uwinIDRememberFieldName, value);
			return this;
		}
		
		public Editor setUWinIDCacheOption(int value)
		{
			editorDelegate.putInt(uwinIDCacheOptionFieldName, value);
			return this;
		}
		
		public Editor setHomeScreenBackground(int value)
		{
			editorDelegate.putInt(homeScreenBackgroundFieldName, value);
			return this;
		}

		public Editor setHomeScreenFontColor(int value)
		{
			editorDelegate.putInt(homeScreenFontColorName, value);
			return this;
		}

		/* Set the value of pushEnabled, to determine if Push is enabled or disabled. */
		public Editor setPushEnabled(boolean value)
		{
			editorDelegate.putBoolean(pushEnabled, value);
			return this;
		}
		
		public Editor setConfigFileLastUpdateTime(long value)
		{
			editorDelegate.putLong(configFileLastUpdateTime, value);
			return this;
		}
		
		public Editor setLastConfigFileRetrieved(String value)
		{
			editorDelegate.putString(lastConfigFileRetrieved, value);
			return this;
		}
		

		@Override
		public boolean commit() {
			// Only the delegate's pending writes are committed.
			return editorDelegate.commit();
		}

		@Override
		public Editor clear() {
			editorDelegate.clear();
			return this;
		}
	}
	
}
