/*
 * Builds a yes/no alert asking whether to enable push notifications. Both buttons share one
 * listener, which enables push on yes and records that the user was prompted either way.
 */
package ca.belvalix.myuwindsormobile.android.view.factory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import ca.belvalix.myuwindsormobile.android.R;

public class PushPromptDialogFactory {
	public static Dialog getPushPromptDialog(Context c){
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		PushPromptDialogOnClickListener listener = new PushPromptDialogOnClickListener(c);
		builder.setMessage(c.getResources().getString(R.string.wizard_push_text1))
		.setTitle("Enable Push Notifications?")
		.setPositiveButton("Yes", listener )
		.setNegativeButton("No", listener  );
		return builder.create();
	}
}
