package ca.belvalix.myuwindsormobile.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.analytics.UsageAnalyticsTracker;
import ca.belvalix.myuwindsormobile.android.fragment.Navigable;
import ca.belvalix.myuwindsormobile.android.fragment.menu.IconMenuFragment;
import ca.belvalix.myuwindsormobile.android.fragment.menu.NavigationDrawerFragment;
import ca.belvalix.myuwindsormobile.android.fragment.tab.WebTabbedFragment;
import ca.belvalix.myuwindsormobile.android.fragment.util.FeatureChanger;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.service.CJAMRadioService;
import ca.belvalix.myuwindsormobile.android.task.ProgressListener;
import ca.belvalix.myuwindsormobile.android.view.factory.PushPromptDialogFactory;

/**
 * The launcher screen: the icon menu, the feature views it opens, and the navigation drawer.
 */
public class MainActivity extends FragmentActivity implements FeatureChanger, ProgressListener
{
    private static final String LOG_TAG = "MainActivity";

    /** The search in the action bar; a submitted query looks a person up. */
    public SearchView searchView;

    private ProgressBar headerProgressBar;

    private CJAMRadioService radioService;

    private boolean radioBound = false;

    /** Shows the icon menu anew when the settings change the background or the font colour. */
    private final BroadcastReceiver backgroundChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goToMenu();
        }
    };

    /** Opens the feature view that a push message names in its payload. */
    private final BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openFeatureView(intent.getStringExtra("payload"));
        }
    };

    private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            radioService = ((CJAMRadioService.CJAMRadioServiceBinder) binder).getService();
            radioService.startPlayback();
            UsageAnalyticsTracker.getInstance(MainActivity.this).trackCJAMPlaybackStarted(getString(R.string.cjam_stream_hi));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Everything below reads the preferences through the no-argument getInstance().
        UWinMobileAppSharedPreferences preferences = UWinMobileAppSharedPreferences.getInstance(this);
        setContentView(R.layout.activity_main);
        headerProgressBar = (ProgressBar) findViewById(R.id.header_progress);

        searchView = new SearchView(getActionBar().getThemedContext());
        searchView.setQueryHint("Find a person");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, FindAPersonActivity.class);
                intent.putExtra("UWinId", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        if (savedInstanceState == null) {
            goToMenu();
        }

        NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundChangedReceiver, new IntentFilter("background-changed"));

        try {
            UsageAnalyticsTracker.getInstance(this).trackAppLaunch(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot read the version name: " + e);
        }

        if (!preferences.getPromptedForPush()) {
            PushPromptDialogFactory.getPushPromptDialog(this).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add("Search").setIcon(android.R.drawable.ic_menu_search).setActionView(searchView)
                .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS | android.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(pushMessageReceiver, new IntentFilter("myuwindsormsg"));

        // The radio plays while the CJAM setting is on.
        if (UWinMobileAppSharedPreferences.getInstance().getCjam() != 0) {
            if (!radioBound) {
                radioBound = bindService(new Intent(this, CJAMRadioService.class), radioConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            stopRadio();
        }
    }

    @Override
    protected void onPause()
    {
        unregisterReceiver(pushMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundChangedReceiver);
        stopRadio();
        super.onDestroy();
    }

    private void stopRadio()
    {
        if (radioBound) {
            if (radioService != null) {
                radioService.stopPlayback();
                radioService = null;
            }
            unbindService(radioConnection);
            radioBound = false;
        }
    }

    @Override
    public boolean goToMenu()
    {
        // The settings may ask for this while they are shown, after this activity saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new IconMenuFragment()).commitAllowingStateLoss();
        changeTitle(getString(R.string.app_name));
        return true;
    }

    @Override
    public boolean openFeatureView(String featureViewIdStr)
    {
        if (Configuration.getInstance().getFeatureViews().get(featureViewIdStr) == null) {
            Log.w(LOG_TAG, "No feature view found with id " + featureViewIdStr);
            return false;
        }
        Log.d(LOG_TAG, "Switching to feature view " + featureViewIdStr);
        Fragment fragment = new WebTabbedFragment();
        Bundle b = new Bundle();
        b.putString("featureViewId", featureViewIdStr);
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }

    public void changeTitle(String title)
    {
        getActionBar().setTitle(title);
    }

    /** Shows the page-load progress in the header, hidden again once the page is loaded. */
    @Override
    public void onProgress(int progress, String message)
    {
        headerProgressBar.setProgress(progress);
        headerProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof Navigable && ((Navigable) current).goBack() != Navigable.BACK_OPERATION_FAIL) {
            return;
        }
        if (current instanceof IconMenuFragment) {
            super.onBackPressed();
        } else {
            goToMenu();
        }
    }
}
