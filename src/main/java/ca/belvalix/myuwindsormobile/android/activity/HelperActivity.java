package ca.belvalix.myuwindsormobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.fragment.menu.NavigationDrawerFragment;
import ca.belvalix.myuwindsormobile.android.fragment.tab.WebTabbedFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Feature;

/**
 * Activity that opens a feature view in a web tab fragment, based on the
 * "whatToLoad" extra of the intent it receives.
 */
public class HelperActivity extends MainActivity
{

    private static final String WEB_TAB_FRAGMENT_TAG = "WEB_TAG_FRAGMENT";

    /** Debug tag */
    private static final String LOG_TAG = "MainActivity";          // Debugging tag for the application
    FragmentManager fragmentManager;

    /** Currently shown main activity fragment */
    private Fragment currentFragment;

    /** Navigation drawer fragment */
    private NavigationDrawerFragment mNavigationDrawerFragment;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        // Reached when an existing instance receives a new intent. getIntent() still returns the
        // old intent, so the new one is passed in directly.
        handleIntent(intent);
    }

    /**
     * The "whatToLoad" extra must be a serialized array with at least two entries. The string form
     * of the second entry is the feature name.
     */
    private void handleIntent(Intent intent)
    {
        Object whatToLoadArray[] = (Object[]) intent.getSerializableExtra("whatToLoad");
        fragmentManager  = getSupportFragmentManager();
        String feature = whatToLoadArray[1].toString();
        openFeature(feature);
    }

    /**
     * Returns true only when a fragment was built and its replace transaction was committed.
     * Otherwise it returns false.
     */
    public boolean openFeature(String viewID)
    {
        Fragment fragment = null;
        try
        {
            Feature selectedView = Configuration.getInstance().getFeatures().get(viewID);
            if (selectedView == null)
            {
                Log.w(LOG_TAG, "No feature view found with id " + viewID);
                return false;
            }
            Log.d(LOG_TAG, "Switching to feature view " + selectedView.getId());
            fragment = getWebTabFragment();
            // Pass feature view to fragment using arguments
            Bundle b = new Bundle();
            // The feature is passed to the fragment by id, under the "featureViewId" argument key.
            b.putString("featureViewId", selectedView.getId());
            fragment.setArguments(b);
        }
        catch (NullPointerException e)
        {
            // Any NullPointerException while building the fragment leaves fragment null, so
            // nothing is shown and the method returns false.
            Log.e(LOG_TAG, "Null pointer exception! Something weng wrong...");
            fragment = null;
        }

        if (fragment != null)
        {
            currentFragment = fragment;
            System.out.println("This is a test....");
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            return true;
        }

        return false;
    }




    /**
     * Gets the currently shown fragment. The WebTabbedFragment is reused and has a fixed tag to
     * be found from the {@code fragmentManager}.
     *
     * @return an existing WebTabbedFragment if one was shown, otherwise a new
     * WebTabbedFragment instance
     */
    protected Fragment getWebTabFragment()
    {
        Fragment result = fragmentManager.findFragmentByTag(WEB_TAB_FRAGMENT_TAG);
        if (result == null)
        {
            result = new WebTabbedFragment();
        }
        return result;
    }


}
