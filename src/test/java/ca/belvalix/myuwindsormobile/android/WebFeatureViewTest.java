/*
 * Drives MainActivity's web feature views by calling the WebViewClient callbacks directly, as a
 * WebView would, and then checks the intents, fragments and URLs that result. shown() idles the
 * main looper, takes the fragment in the container and rebinds the webView field, so it must run
 * after each navigation before client() is used. The link test uses a local server whose answer
 * waits on a latch, to show that the timetable link returns before its data arrives. Screens are
 * saved through TestSupport.capture.
 */
package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.activity.BookstoreActivity;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.fragment.menu.IconMenuFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feature views of web pages: tabs, links, share and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFeatureViewTest {

    /**
     * A new activity is built for each test.
     */
    private MainActivity activity;
    /**
     * Null until shown() first runs, and rebound whenever the shown fragment changes.
     */
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity reads this test's preferences.
        TestSupport.resetPreferences();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment shown now; webView becomes its WebView. */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        webView = (WebView) fragment.getView().findViewById(R.id.web_view);
        return fragment;
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private static String url(String id) {
        // Reads whichever configuration the app has loaded, so the tests do not depend on the
        // actual addresses.
        return Configuration.getInstance().getUrls().get(id);
    }

    @Test
    public void featureViewShowsItsTabsWithTheChosenOneLoaded() throws Exception {
        // commit() writes synchronously, so the saved tab is in place before the feature view
        // reads it and opens on the second tab.
        activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("tabSelected", "timetable").commit();
        activity.openFeatureView("coursesView");
        shown();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_container);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Courses", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabBarItemLabel)).getText().toString());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(1).isSelected());
        // The chosen tab's URL is the one loaded, not the first tab's.
        assertEquals(url("timetable"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        TestSupport.capture(activity.getWindow().getDecorView(), "feature_view");

        // A tap moves the selection and loads that tab's URL in the same WebView.
        tabs.getChildAt(0).performClick();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        assertEquals(url("courses"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoWhereTheyBelong() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Lets the test see the link return before the server has answered.
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/", exchange -> {
            try {
                // Answers after five seconds at most, even if the latch is never released.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = ("[{\"bookstoreLink\":\"term=W24\",\"termCode\":\"W24\",\"termDescr\":\"Winter 2024\"},"
                    + "{\"bookstoreLink\":\"term=F24\",\"termCode\":\"F24\",\"termDescr\":\"Fall 2024\"}]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            activity.openFeatureView("coursesView");
            shown();
            ShadowActivity started = shadowOf(activity);
            // An upper-case .PDF suffix still opens an ACTION_VIEW intent, so the extension check
            // does not depend on case.
            assertTrue(client().shouldOverrideUrlLoading(webView, "http://host.example/guide.PDF"));
            Intent intent = started.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://host.example/guide.PDF", intent.getDataString());
            // The mailto scheme is stripped and the address goes into EXTRA_EMAIL of an
            // ACTION_SEND intent.
            assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:dean@host.example"));
            intent = started.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertArrayEquals(new String[] {"dean@host.example"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
            // The tel URI is passed unchanged to ACTION_DIAL.
            assertTrue(client().shouldOverrideUrlLoading(webView, "tel:5195551234"));
            intent = started.getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, intent.getAction());
            assertEquals("tel:5195551234", intent.getDataString());

            // The sign-in asks for the password of the saved UWin ID; Cancel loads the first page.
            UWinMobileAppSharedPreferences.getInstance().setCredentials("student", "", UWinMobileAppSharedPreferences.SAVE_UWINID);
            ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(1).performClick();
            // A login path on any host, with a query string, still triggers the prompt.
            assertTrue(client().shouldOverrideUrlLoading(webView, "https://my.university.example/c/portal/login?p_l_id=1"));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            // SAVE_UWINID keeps only the ID, so the prompt fills in the ID and asks for the
            // password.
            assertEquals("student", ((TextView) prompt.findViewById(R.id.uwinid_field_textfield)).getText().toString());
            TestSupport.capture(prompt.getWindow().getDecorView(), "credential_dialog");
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancel loads the first tab's URL, courses.
            assertEquals(url("courses"), shadowOf(webView).getLastLoadedUrl());

            // The link returns true at once and starts MainActivity; the term list is fetched in
            // the background.
            assertTrue(client().shouldOverrideUrlLoading(webView, "http://127.0.0.1:" + server.getAddress().getPort() + "/my-timetable?term=1"));
            // The timetable is read in the background: the link returns before the server answers.
            assertEquals(MainActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
            release.countDown();
            // The bookstore activity starts only once the released response has been read.
            TestSupport.idleUntil(() -> started.peekNextStartedActivity() != null);
            Intent books = started.getNextStartedActivity();
            assertEquals(BookstoreActivity.class.getName(), books.getComponent().getClassName());
            // Each term becomes bookstoreLink and termDescr joined by a tilde, in the server's
            // order.
            assertEquals(Arrays.asList("term=W24~Winter 2024", "term=F24~Fall 2024"), books.getStringArrayListExtra("books"));
            BookstoreActivity store = Robolectric.buildActivity(BookstoreActivity.class, books).setup().get();
            ListView list = (ListView) store.findViewById(R.id.listview);
            assertEquals(2, list.getAdapter().getCount());
            // The list shows only the description part, so item 1 is the second term.
            assertEquals("Fall 2024", list.getAdapter().getItem(1));
            shadowOf(list).performItemClick(1);
            // Tapping a term loads the bookstore course page with that term's link as its query.
            assertEquals("http://www.bookstore.belvalix.ca/ecommerce/course.php3?term=F24",
                    shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            // Stopped before the page-finish checks, which need no network.
            server.stop(0);
        }

        // Finishing the course-books page swaps in the courseTextBookView fragment with the search
        // view collapsed.
        client().onPageFinished(webView, "https://my.university.example/web/portal/my-course-books");
        assertEquals("courseTextBookView", shown().getArguments().getString("featureViewId"));
        assertTrue(activity.searchView.isIconified());
        // Finishing the quick reference page swaps in quickRefView and expands the search view.
        client().onPageFinished(webView, "https://apps.university.example/uwincpb/find");
        assertEquals("quickRefView", shown().getArguments().getString("featureViewId"));
        assertFalse(activity.searchView.isIconified());
    }

    @Test
    public void shareSendsThePageAndBackGoesThroughItsHistory() throws Exception {
        activity.openFeatureView("coursesView");
        Fragment view = shown();
        View share = activity.findViewById(R.id.share_icon);
        // The shadow records the URL, so getUrl() returns it for the callbacks below.
        webView.loadUrl("https://my.university.example/c/portal/login");
        client().onPageStarted(webView, webView.getUrl(), null);
        client().onPageFinished(webView, webView.getUrl());
        // The share icon is hidden on the login page.
        assertEquals(View.GONE, share.getVisibility());
        // Robolectric's WebView keeps no history of loaded pages: add the entries a WebView would.
        shadowOf(webView).pushEntryToHistory(url("courses"));
        webView.loadUrl(url("timetable"));
        shadowOf(webView).pushEntryToHistory(url("timetable"));
        client().onPageFinished(webView, url("timetable"));
        // Any other finished page shows the share icon again.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser, and the ACTION_SEND intent with the page URL is wrapped in its
        // EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(url("timetable"), sent.getStringExtra(Intent.EXTRA_TEXT));

        // The first Back goes back in the WebView's history and keeps the same fragment.
        activity.onBackPressed();
        assertSame(view, shown());
        assertEquals(url("courses"), webView.getUrl());
        // With no history left, Back leaves the feature view for the icon menu.
        activity.onBackPressed();
        assertTrue(shown() instanceof IconMenuFragment);
    }
}
