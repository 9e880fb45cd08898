package ca.belvalix.myuwindsormobile.android.task;

import android.content.Context;

import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;

import com.urbanairship.UAirship;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Push notification settings, handed on to Urban Airship's push manager.
 */
public class PushSettings {

	/**
	 * Associates this device with a user, so that pushes can be sent to them; null clears it.
	 */
	public static void setAlias(String alias) {
		UAirship.shared().getPushManager().setAlias(alias);
	}

	public static void setTags(String... tags) {
		UAirship.shared().getPushManager().setTags(new HashSet<String>(Arrays.asList(tags)));
	}

	public static void enablePush(Context c) {
		UWinMobileAppSharedPreferences.getInstance(c).setPushEnabled(true);
		UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
	}
}
