/*
 * Callbacks a credential prompt uses to return entered credentials or report cancellation.
 */
package ca.belvalix.myuwindsormobile.android.security;

import android.app.Dialog;

public interface CredentialListener {

	void onCredentialsProvided(String UWinID,String password, boolean saveCredentials);
	
	void onCredentialPromptCancelled(Dialog d);
}
