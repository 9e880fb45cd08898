/*
 * Application entry point. At startup it fetches a JSON configuration over HTTP on a background
 * AsyncTask, waits for it, and hands it to ConfigurationLoader and ConfigurationParser. It then
 * enables Urban Airship user notifications and tags the push channel with the app's version name.
 * MultiDex is installed in attachBaseContext, before onCreate runs. Google Analytics trackers are
 * created on demand and cached per TrackerName in a map that only the synchronized getTracker
 * touches.
 */
package ca.belvalix.myuwindsormobile.android.application;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;

import ca.belvalix.myuwindsormobile.android.debug.Stopwatch;
import ca.belvalix.myuwindsormobile.android.init.ConfigurationLoader;
import ca.belvalix.myuwindsormobile.android.init.ConfigurationParser;
import ca.belvalix.myuwindsormobile.android.task.PushSettings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class MyBelvaLixMobileApplication extends Application {
    private static final String LOG_TAG = "MyBelvaLixMobile";

    private static final String url = "https://mobile.example/resources/config6-0.json";

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of trackers keyed by name; it is read and written only inside synchronized getTracker,
     * so each name is created at most once.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "Application starting. Hello, world!");
        super.onCreate();

        // The configuration is loaded and waited for before any of the push setup below runs.
        loadConfiguration();

        try {
            new AirshipConfigOptions.Builder()
                    //setting auto launch application
                    .setAutoLaunchApplication(true);

            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

            final String channelID = UAirship.shared().getPushManager().getChannelId();
            Logger.info("My Application Channel ID: " + channelID);


            // Set tags based on the current app version
            try {
                // A failure to read the package info is logged here and does not reach the outer
                // catch.
                PushSettings.setTags("DEFAULT", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error getting package manager! Cannot set version number as tag.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Load any configuration needed from the internet
    protected void loadConfiguration() {
        // Load the Json configuration file
        Stopwatch sw = new Stopwatch("loadConfiguration");
        sw.start();
        GetJsonTask getJsonTask = new GetJsonTask(this);
        getJsonTask.execute(url);

        try {

            // get() blocks the calling thread until doInBackground returns. Any exception from the
            // fetch, the loader or the parser is printed, and the stopwatch below still stops
            // because it runs after the catch.
            String jsonString = ConfigurationLoader.getConfigurationString(this, getJsonTask.get());
            ConfigurationParser.parse(jsonString);
            Log.d(LOG_TAG, jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sw.stop();

    }



    /**
     * Downloads the body of each given URL off the main thread and returns it as an in-memory
     * stream.
     */
    public class GetJsonTask extends AsyncTask<String, Void, InputStream> {
        private Application context;

        public GetJsonTask(Application context) {
            this.context = context;
        }



        @Override
        protected InputStream doInBackground(String... uri) {
            InputStream responseStream = null;
            // When several URIs are passed, each is fetched in turn but only the last body is
            // returned. When none are passed, null is returned.
            for (String link : uri) {

               String s =  getXmlFromUrl(link);

                // getBytes encodes with the platform default charset.
                responseStream = new ByteArrayInputStream(s.getBytes());

            }
            return responseStream;
        }

        /**
         * Returns the response body with its lines joined and the line separators dropped, so
         * lines "a" and "b" become "ab". It returns an empty string on a non-200 response or on
         * any exception.
         */
        private String getXmlFromUrl(String uri) {

            StringBuffer chaine = new StringBuffer("");
            try {
                URL url = new URL(uri);
                URLConnection connection = url.openConnection();
                HttpURLConnection httpConnection = (HttpURLConnection) connection;

                httpConnection.setRequestMethod("GET");
                // onCreate waits on this; a stalled server gives up, so the bundled default loads.
                httpConnection.setConnectTimeout(5000);
                httpConnection.setReadTimeout(5000);
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpConnection.getInputStream();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";

                    while ((line = buffer.readLine()) != null) {
                        chaine.append(line);
                    }
                    buffer.close();
                }
                httpConnection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return chaine.toString();
        }
    }

    /**
     * Creates the tracker on the first request for a name and caches it. Only APP_TRACKER gets a
     * real tracker, built from PROPERTY_ID. Other names cache null, and later calls return that
     * cached null without retrying.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;

            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            }

            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

}
