package ca.belvalix.myuwindsormobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import ca.belvalix.myuwindsormobile.android.R;

/**
 * Launch-only activity: it starts an external view of the chosen network and then closes itself.
 */
public class SocialActivity extends Activity{
	
	/**
	 * This Activity opens the social page selected in the "Social" preferences
	 * and finishes once it resumes.
	 * */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_layout);
		SharedPreferences settings = getSharedPreferences("Social", MODE_PRIVATE);
		// "SocialSelected" must already be stored in the "Social" preferences. The match is exact,
		// so any value other than "facebook" or "twitter" opens nothing.
		boolean facebookSelected = settings.getString("SocialSelected",null).equals("facebook");
		boolean twitterSelected = settings.getString("SocialSelected",null).equals("twitter");
		
		/*check which social network was selected and call corresponding method*/
		if(facebookSelected){
			 if(faceBookInstalled()){
				 shareOnFaceBook();
			 }else{
				 openFaceBookOnWeb();
			 }
		}
		if(twitterSelected){
			shareOnTwitter();
		}
		
	}
	
	/**
	 * The first resume comes straight after onCreate, so this activity closes as soon as the page
	 * is launched, and Back does not return to it.
	 */
	@Override
	public void onResume(){
		super.onResume();
		finish();
	}
	
	/**
	 * open the BelvaLix Facebook page in the browser
	 * */
	public void openFaceBookOnWeb(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/BelvaLix?fref=ts"));
		startActivity(browserIntent);
	}
	
	public boolean faceBookInstalled(){
        boolean installed = false;
        try
        {
          // Throws NameNotFoundException when the Facebook package is absent, which leaves
          // installed false.
          getPackageManager().getApplicationInfo("com.facebook.katana", 0);
          installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
          installed = false;
        }
        return installed;
	}
	
	public void shareOnFaceBook() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/7599746925"));
		startActivity(intent);
	}	
	
	public void shareOnTwitter() {
		// If Twitter is not installed, getPackageInfo throws and the catch opens the browser, as
		// when the app is installed but disabled.
		try
		{ 
			//Check if the application is even installed 
			PackageInfo info = getPackageManager().getPackageInfo("com.twitter.android", 0); 
			//Check if the application is enabled
			if (info.applicationInfo.enabled) 
				{ 
			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setData(Uri.parse("twitter://user?screen_name=belvalix"));
			            startActivity(intent); 
				} 
			else 
				{
				 		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/belvalix"));
						startActivity(browserIntent); 
			} 
		} 
		catch (Exception e){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/belvalix")));
		}
	}

}
