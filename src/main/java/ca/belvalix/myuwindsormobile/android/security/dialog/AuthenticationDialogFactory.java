package ca.belvalix.myuwindsormobile.android.security.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.security.CredentialListener;

/**
 * Handles all the GUI headache for authentication dialogs
 * (credential prompts, authentication failed, etc)
 *
 */
public class AuthenticationDialogFactory {

	//TODO: specify the application-wide logging tag name
	private static final String LOG_TAG = "AuthenticationDialogFactory";
	
	/**
	 * Creates an {@link AlertDialog} for the given {@link AuthenticationResponse}
	 * @param response the response to show
	 * @return a {@link AlertDialog} that shows the error given by <code>response</code>
	 */
	public static AlertDialog getAuthenticationFailedDialog(AuthenticationResponse response,Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		String errorMessage = getAlertErrorMessage(response);
		builder.setMessage(errorMessage).setCancelable(false);
		
		
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		return alert;
	}
	
	
	/**
	 * Creates a dialog prompting the user for a UWin ID and password.
	 * @param dialogTitle
	 * @param uwinID
	 * @param cl
	 * @return
	 */
	public static AlertDialog getCredentialPromptDialog(String dialogTitle,String uwinID,final CredentialListener cl,Context c,LayoutInflater inflater){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		
		View dialogFormView = inflater.inflate(R.layout.uwinid_dialog_layout, null);
		
	    TextView uwinIDField = (TextView)dialogFormView.findViewById(R.id.uwinid_field_textfield);
	    
	    if ( ! (uwinID == null || uwinID.length() == 0)){
	    	//Set the UWinID field with an existing UWinID if possible
	    	uwinIDField.setText(uwinID);
	    	//Request focus on the password field, since the username is filled out
	    	dialogFormView.findViewById(R.id.uwinid_password_field_textfield).requestFocus();
	    }
		
	    builder.setView(dialogFormView);
	    
		builder.setTitle(dialogTitle).setCancelable(true);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int id) {
				Log.i("AUTH_DIALOG", "Credential dialog submitted.");
				//Get UWinID and password fields and provide them to the credential listener
				TextView editUwinID = (TextView)((AlertDialog) dialog).findViewById(R.id.uwinid_field_textfield);
				TextView editPsw = (TextView)((AlertDialog) dialog).findViewById(R.id.uwinid_password_field_textfield);
				CheckBox saveCredentials = (CheckBox)((AlertDialog) dialog).findViewById(R.id.remember_credentials_checkbox);
				String uwinIDtxt = editUwinID.getText().toString();
				String password =  editPsw.getText().toString();
				boolean save = saveCredentials.isChecked();

				if(cl != null)
					cl.onCredentialsProvided(uwinIDtxt,password,save);
			}}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Log.i("AUTH_DIALOG", "Credential prompt dialog cancelled");
					if(cl != null)
						cl.onCredentialPromptCancelled(null);
				}
			});
		
		
		return builder.create();
	}
	
	
	/**
	 * Creates and returns a {@link ProgressDialog} for notifying
	 *  the user that authentication is taking place.
	 * @param c the {@link Context} to use when creating the {@link ProgressDialog}
	 * @return
	 */
	public static ProgressDialog getAuthenticationProgressDialog(Context c,String title,String message) {
		
		ProgressDialog authenticationProgressDialog = new ProgressDialog(c);
		
		authenticationProgressDialog.setTitle(title);
		authenticationProgressDialog.setMessage(message);
		
		authenticationProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		return authenticationProgressDialog;
	}
	
	public static void updateProgressDialog(ProgressDialog progressDialog,int progress,String message){
		progressDialog.setMessage(message);
		progressDialog.setProgress(progress);
	}
	
	private static String getAlertErrorMessage(AuthenticationResponse response){

		String errorMessage = "Invalid UWin ID or Password.";
	
		return errorMessage;
	}
	
}
