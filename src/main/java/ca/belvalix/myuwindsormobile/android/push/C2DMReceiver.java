package ca.belvalix.myuwindsormobile.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;

/**
 * This class receives C2DM messages relayed from Google.
 * It then proceeds to display a notification for each message to the user.
 *
 */
public class C2DMReceiver extends BroadcastReceiver {

	private static int uniquePushIDSource = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		/**
		 * Don't process anything if push is disabled
		 */
		if( ! (UWinMobileAppSharedPreferences.getInstance(context).getPushEnabled())){
			Log.w("C2DMReceiever", "Push message received from C2DM but user has disabled push on device. Ignoring message...");
			return;
		}
		
		Log.i("C2DMReceiver", "Received push message!!!!");
		Bundle b = intent.getExtras();
		String messageSource = b.getString("message_source");
		//Display text
		String text = b.getString("com.urbanairship.push.ALERT");
		//Display title
		String title = b.getString("message_title");
		//from field
		String from = b.getString("message_author");
		//Unique message ID
		String messageID = b.getString("message_id");
		try{
			fireNotification(context,messageID, messageSource,title, from,text);
		}catch(Exception e){
			createNotification(context, "Push received but format was invalid. ERR.");
		}
	}

	/**
	 * Creates the notification for a message object.
	 * Sets popup text depending on the source of the message
	 * 
	 * @param context
	 * @param messageID,  the unique ID of the message
	 * @param messageSource, the source of the message, e.g. CLEW
	 * @param messageTitle, the title of the message
	 * @param messageAuthor, the name of the message author
	 * @param messageContent, the text of the message
	 */
	private void fireNotification(Context context,String messageID,String messageSource,
			String messageTitle , String messageAuthor,String messageContent){
		
		String popupPrefix = "";
		//Determine how to format the popup.
		if(messageSource.equals("CLEW"))
			popupPrefix = "New CLEW message";
		else
			popupPrefix = "New message";
				
		if(messageAuthor != null)
			popupPrefix = popupPrefix+" from "+ messageAuthor ;
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.lancers_small, popupPrefix, System.currentTimeMillis());
		// Automatically cancel the notification after it's selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults |= Notification.DEFAULT_ALL;
	
		
		// Build the intent for the main activity
		Intent intent = new Intent(context, MainActivity.class);		
		intent.putExtra("payload", "blaady");
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, messageTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, messageContent);
			nm.notify(getUniqueNotificationID(), notification);
			
			//Update messages view
			updateMyActivity(context,messageTitle);
		
	}
	
	static void updateMyActivity(Context context,String newURL) {
        Intent intent = new Intent("myuwindsormsg");
        //put whatever data you want to send, if any
        intent.putExtra("payload", "messagesView");
        //send broadcast
        context.sendBroadcast(intent);
    }
	
	
	/**
	 * Creates a notification
	 * 
	 */
	public void createNotification(Context context, String contentText){
		NotificationManager nm = (NotificationManager) context.getSystemService(
		Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.launch_icon,
		"Message received", System.currentTimeMillis());
		// Automatically cancel the notification after it's selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;
		// Build the intent for the main activity
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("payload", contentText);
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
			nm.notify(getUniqueNotificationID(), notification);
			
			updateMyActivity(context,"");
	}	
	/**
	 * Gets a semi-unique notification ID. These numbers are guaranteed to be
	 * unique within the current user session but not across sessions.
	 * 
	 * @return a (mostly) unique notification ID
	 */
	public static synchronized int getUniqueNotificationID() {
		return uniquePushIDSource++;
	}
}
