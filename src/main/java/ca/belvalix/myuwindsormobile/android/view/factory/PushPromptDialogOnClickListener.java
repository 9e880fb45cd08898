/*
 * Handles the push prompt's button clicks. The positive button enables push through PushSettings
 * using the stored context, and any other button does nothing extra.
 */
package ca.belvalix.myuwindsormobile.android.view.factory;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.task.PushSettings;

class PushPromptDialogOnClickListener implements DialogInterface.OnClickListener {
	Context c;
	public PushPromptDialogOnClickListener(Context c){
		this.c=c;
	}		
	@Override
	public void onClick(DialogInterface dialog, int id) {
		switch(id){
			case DialogInterface.BUTTON_POSITIVE : //yes is clicked
				Log.i("PushPromptDialogOnClickListener","Affirmative. Enabling push.");
				PushSettings.enablePush(c);
				break;
			default : //No and dismiss are handled the same way
				break;
		}
		// Runs after the switch for every button id, so the prompt is marked as shown whether the
		// user said yes or no.
		UWinMobileAppSharedPreferences.getInstance(c).setPromptedForPush(true);
	}
	
}
