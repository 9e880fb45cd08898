/*
 * Tests the events screens, the find-a-person lookup and the directory database. Network answers
 * come from a local server keyed by path and query. setUrl overwrites a static URL field by
 * reflection, so the activities fetch from that server. The server is kept in a field so that
 * tearDown can stop it, and the events test stops it midway to reach the failure path. startEvents
 * and lookUp build an activity and idle the main looper until its loading dialog closes or its
 * page data arrives.
 */
package ca.belvalix.myuwindsormobile.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.TestSupport;
import ca.belvalix.myuwindsormobile.android.fragment.db.DatabaseHelper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsAndFindAPersonTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
    }

    @After
    public void tearDown() {
        // The directory test never starts a server, so the field can be null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves each path's answer on 127.0.0.1 and returns the base address. */
    private String serve(final Map<String, String> answers) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The key is the path plus ?query when there is one; unknown keys get []. For example,
            // /fap?uid=ghost has no entry and is answered with [].
            byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query), "[]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Passing null as the target works only because the field is static.
     */
    private static void setUrl(Class<?> type, String field, String url) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, url);
    }

    private static String event(String title, String place, String start, String end) {
        // date_start keeps the first ten characters, so 2026-12-20 10:00:00 gives 2026-12-20,
        // while the formatted fields keep the full text.
        return "{\"stitle\":\"" + title + "\",\"location\":\"" + place + "\",\"date_start\":\"" + start.substring(0, 10)
                + "\",\"date_end\":\"" + end.substring(0, 10) + "\",\"date_start_formatted\":\"" + start
                + "\",\"date_end_formatted\":\"" + end + "\"}";
    }

    /** Starts the events screen and waits until its download has ended. */
    private static EventActivity startEvents() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        // The dialog shown just after setup is taken as the loading dialog, and its closing marks
        // the end of the download.
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !loading.isShowing());
        return activity;
    }

    @Test
    public void eventsListCacheDetailAndCalendar() throws Exception {
        // The activity's url field becomes the server base plus /events, the only key that returns
        // events.
        setUrl(EventActivity.class, "url", serve(Map.of("/events", "{\"events\":["
                + event("Winter Concert", "Assumption Hall", "2026-12-20 10:00:00", "2026-12-20 12:00:00") + ","
                + event("Career Fair", "CAW Centre", "2027-01-15 12:30:00", "2027-01-15 16:00:00") + "]}")) + "/events");
        EventActivity events = startEvents();
        ListView list = (ListView) events.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Winter Concert", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("CAW Centre", ((TextView) list.getChildAt(1).findViewById(R.id.location)).getText().toString());
        TestSupport.capture(events.getWindow().getDecorView(), "events");

        // Position 1 opens the second event, Career Fair.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(events).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        assertEquals("Career Fair", ((TextView) detail.findViewById(R.id.eventName)).getText().toString());
        assertEquals("CAW Centre", ((TextView) detail.findViewById(R.id.eventBody)).getText().toString());
        assertEquals("2027-01-15 12:30:00", ((TextView) detail.findViewById(R.id.eventDate)).getText().toString());
        assertEquals("2027-01-15 16:00:00", ((TextView) detail.findViewById(R.id.eventEndDate)).getText().toString());
        TestSupport.capture(detail.getWindow().getDecorView(), "eventdetail");

        detail.findViewById(R.id.addcalendar).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        // A 12 o'clock start is noon, and the entry ends at the event's end.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-15 12:30:00").getTime(),
                calendar.getLongExtra("beginTime", 0));
        // The end time is parsed in the default time zone, the same way as the start time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-15 16:00:00").getTime(),
                calendar.getLongExtra("endTime", 0));

        // No feed: the download fails and the user is told, yet the cache stays for the next start.
        server.stop(0);
        // The server is stopped, so this start's download fails and a toast is shown.
        startEvents();
        assertEquals("Events could not be updated.", ShadowToast.getTextOfLatestToast());
        // A third start still lists both events from the cache that the first start filled.
        assertEquals(2, ((ListView) startEvents().findViewById(R.id.list)).getCount());
    }

    private static FindAPersonActivity lookUp(String uwinId) throws Exception {
        // The extra holds the full e-mail address, but the server answers only uid=jdoe, so the
        // found case passes only if the request carries the ID part.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindAPersonActivity.class).putExtra("UWinId", uwinId);
        FindAPersonActivity activity = Robolectric.buildActivity(FindAPersonActivity.class, intent).setup().get();
        final WebView page = (WebView) activity.findViewById(R.id.fapweb);
        // Waits until the activity has passed HTML to loadData.
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadData() != null);
        return activity;
    }

    private static String page(FindAPersonActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.fapweb)).getLastLoadData().data;
    }

    @Test
    public void findAPersonShowsAndSavesThePerson() throws Exception {
        // The field ends with ?uid=, so the ID is appended to make the exact keys served here.
        setUrl(FindAPersonActivity.class, "FAP_URL", serve(Map.of(
                "/fap?uid=jdoe", "[{\"Contacts\":[{\"UwinFormalName\":\"Jane Doe\",\"Title\":\"Registrar\",\"Ext\":\"1234\","
                        + "\"Phone\":\"519-555-0100\",\"PhoneExt\":\"519-555-0100 x1234\",\"Email\":\"jdoe@belvalix.ca\","
                        + "\"Address\":\"401 Sunset Ave\",\"Department\":\"Office of the Registrar\"}]}]",
                "/fap?uid=nobody", "[{\"Contacts\":[]}]")) + "/fap?uid=");
        FindAPersonActivity found = lookUp("jdoe@belvalix.ca");
        for (String shown : new String[]{"Jane Doe", "Registrar", "jdoe@belvalix.ca", "519-555-0100 x1234", "401 Sunset Ave", "Office of the Registrar"}) {
            assertTrue(shown, page(found).contains(shown));
        }
        TestSupport.capture(found.getWindow().getDecorView(), "findaperson");

        // Saving records content provider operations for the contacts authority, which are turned
        // to text so their values can be searched.
        found.findViewById(R.id.addcontact).performClick();
        StringBuilder saved = new StringBuilder();
        for (ContentProviderOperation op : shadowOf(found.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)) {
            saved.append(op).append('\n');
        }
        for (String kept : new String[]{"Jane Doe", "519-555-0100 x1234", "jdoe@belvalix.ca", "Office of the Registrar", "Registrar"}) {
            // On failure, the message prints the whole dump of operations.
            assertTrue(saved.toString(), saved.toString().contains(kept));
        }
        assertEquals("Jane Doe is saved in your contacts", ShadowToast.getTextOfLatestToast());
        // The activity finishes after saving the contact.
        assertTrue(found.isFinishing());

        // Nobody found (an empty list, or no list at all): an empty page, no crash.
        for (String uid : new String[]{"nobody", "ghost"}) {
            // nobody returns an empty Contacts list, while ghost gets the default [] with no
            // contacts object at all.
            FindAPersonActivity none = lookUp(uid);
            // The page is still built, with empty fields.
            assertTrue(page(none).contains("<strong></strong><br/><br/><br>"));
            assertEquals("", ((TextView) none.findViewById(R.id.formalName)).getText().toString());
            assertFalse(none.isFinishing());
        }
    }

    @Test
    public void directoryDatabaseReadsTheShippedAsset() throws Exception {
        DatabaseHelper directory = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Called before any read, so that the queries run against the created database.
        directory.createDataBase();
        assertArrayEquals(new String[]{"Jane Doe", "John Smith"}, directory.getNames());
        // Details come back as ID, first name, last name and full name.
        assertArrayEquals(new String[]{"jdoe", "Jane", "Doe", "Jane Doe"}, directory.getDetails("Jane Doe"));
    }
}
