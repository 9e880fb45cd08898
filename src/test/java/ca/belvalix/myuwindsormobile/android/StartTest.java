/*
 * Checks that the app starts with no working network. One test asserts the application class, a
 * configuration of more than 16 icon menu items and enabled notifications. It then launches
 * MainActivity with a launcher intent, checks that the icon menu pages match the dot indicator,
 * and saves a screenshot. The other test makes a configuration request to a server that never
 * answers, and checks that the download task still ends with an empty stream.
 */
package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;

import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.application.MyBelvaLixMobileApplication;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.view.DotIndicator;

import com.sun.net.httpserver.HttpServer;
import com.urbanairship.UAirship;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would and writes a picture of its first screen to
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsTheIconMenu() throws Exception {
        // Robolectric creates the application class named by the manifest before the test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyBelvaLixMobileApplication);
        // The download fails here, so the bundled configuration is loaded.
        assertTrue(Configuration.getInstance().getIconMenuItems().size() > 16);
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out for the capture.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.icon_menu_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The dot indicator must show one dot per pager page.
        assertEquals(2, ((DotIndicator) activity.findViewById(R.id.paged_icon_menu_dot_indicator)).getDotCount());
        assertNotNull(((View) pager.getParent()).getBackground());

        TestSupport.capture(activity.getWindow().getDecorView(), "start");
    }

    @Test
    public void aStalledConfigurationServerFallsBackToTheDefault() throws Exception {
        // Holds the handler until the finally block, so the request gets no answer while the task
        // runs.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
            }
            // Closes the exchange without sending headers, so the client never receives a
            // response.
            exchange.close();
        });
        server.start();
        try {
            MyBelvaLixMobileApplication app = (MyBelvaLixMobileApplication) RuntimeEnvironment.getApplication();
            // GetJsonTask is an inner class, so it is created through an application instance.
            AsyncTask<String, Void, InputStream> task = app.new GetJsonTask(app)
                    .execute("http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
            // get throws TimeoutException after 30 seconds; an empty stream here means the task
            // gave up by itself and returned no data.
            assertEquals(0, task.get(30, TimeUnit.SECONDS).available());
        } finally {
            // Frees the blocked handler thread before the server stops, so no handler is left
            // waiting.
            answer.countDown();
            server.stop(0);
        }
    }
}
