/*
 * Covers the settings screens, stored preferences, push messages, the CJAM radio service and the
 * analytics tracker under Robolectric. setUp resets preferences and keeps the application and the
 * preferences singleton in fields. tap clicks a PreferenceActivity list row by matching adapter
 * items by identity. latestDialog returns the dialog opened last, so tests answer dialogs in the
 * order they open. The tests check what the settings show and store, and logout clearing the
 * credentials. They also check multi-pane headers, preferences read back without the plain
 * password, notifications posted only while push is on, and foreground radio playback with its
 * error path. The last test checks which tracker a debuggable build uses.
 */
package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.activity.SettingsActivity;
import ca.belvalix.myuwindsormobile.android.analytics.UsageAnalyticsTracker;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.service.CJAMRadioService;

import com.urbanairship.UAirship;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushRadioTest {

    /**
     * Both are set in setUp. The preferences test reassigns prefs after its own reset.
     */
    private Application app;
    private UWinMobileAppSharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        prefs = UWinMobileAppSharedPreferences.getInstance(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference (or header) at the list's position as a user would. */
    private static void tap(PreferenceActivity activity, Object item) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by identity, so only the very object passed is clicked. The clicked view is
            // null, and the id is the position.
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs dialogs and handlers posted by the click before the test checks them.
        idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsShowStoredValuesStoreTheBackgroundAndClearCredentials() throws Exception {
        // Marked as already prompted, so the push prompt does not open on start and become the
        // latest dialog.
        prefs.setPromptedForPush(true);
        prefs.setCredentials("jdoe", "secret1");
        prefs.setHomeScreenBackgroundSelection(2);
        prefs.setHomeScreenFontColorSelection(1);
        // MainActivity stays alive, so the background change can be checked on its running home
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(command -> { }); // the portal logout is not sent
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.capture(settings.getWindow().getDecorView(), "settings");

        assertEquals("UWin Id : jdoe", settings.findPreference("uwinid").getTitle());
        // The password is shown masked, never in plain text.
        assertEquals("Password :*******", settings.findPreference("password").getTitle());
        CheckBoxPreference remember = (CheckBoxPreference) settings.findPreference("sign_automatically_checkbox");
        assertTrue(remember.isChecked() && remember.isEnabled());
        // The summaries name the stored choices: background 2 and font colour 1.
        assertEquals("Track and Field", settings.findPreference("background").getSummary());
        assertEquals("White", settings.findPreference("fontcolor").getSummary());

        tap(settings, settings.findPreference("background"));
        // Row 1 of the list dialog stores 1 under home_screen_background, and the summary becomes
        // its label.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, prefs.getInt("home_screen_background", 0));
        assertEquals("Lancers", settings.findPreference("background").getSummary());
        View menuRoot = (View) main.findViewById(R.id.icon_menu_view_pager).getParent();
        // The icon pager's parent carries the home background, so the new choice reaches the
        // running MainActivity.
        assertEquals(R.drawable.background2, shadowOf(menuRoot.getBackground()).getCreatedFromResId());

        // Unchecking "remember" asks; No keeps everything.
        tap(settings, remember);
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(remember.isChecked());
        assertEquals("jdoe", prefs.getUwinID());

        // Logout is enabled while credentials are cached, asks, and Yes clears them.
        assertTrue(settings.findPreference("logout").isEnabled());
        tap(settings, settings.findPreference("logout"));
        // The logout must open its own dialog, not leave the remember dialog as the latest.
        assertNotSame(ask, latestDialog());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both parts of the credentials become empty strings, and the cache option falls to 0.
        assertEquals(new Pair<String, String>("", ""), prefs.getCredentials());
        assertEquals(0, prefs.getUwinIDCacheOption());
        assertTrue(settings.isFinishing());
        // Logout finishes the settings screen and starts it again. The restart intent is replayed
        // to build the new screen.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertFalse(again.findPreference("logout").isEnabled());
        assertFalse(((CheckBoxPreference) again.findPreference("sign_automatically_checkbox")).isChecked());
    }

    @Test
    @Config(qualifiers = "xlarge")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void extraLargeSettingsShowHeadersThatOpenTheirFragments() throws Exception {
        prefs.setCredentials("jdoe", "secret1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.capture(settings.getWindow().getDecorView(), "settings-xlarge");

        // The xlarge qualifier makes the activity multi-pane, listing headers instead of one
        // preference list.
        assertTrue(settings.onIsMultiPane());
        assertEquals(7, settings.getListAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) settings.getListAdapter().getItem(i);
            tap(settings, header);
            PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager()
                    .findFragmentById(settings.getResources().getIdentifier("prefs", "id", "android"));
            assertEquals(header.fragment, shown.getClass().getName());
            // Each header's fragment must load at least one preference.
            assertTrue(shown.getPreferenceScreen().getPreferenceCount() > 0);
            if (i == 0) {
                // Only the first header's fragment holds the UWin Id row.
                assertEquals("UWin Id : jdoe", shown.findPreference("uwinid").getTitle());
            }
        }
    }

    @Test
    public void preferencesReadBackAndKeepNoPlainPassword() throws Exception {
        prefs.setCredentials("jdoe", "pa55word");
        prefs.setCjamEnabled(1);
        prefs.setPushEnabled(true);
        prefs.setConfigFileLastUpdateTime(1234567890123L);

        // After the reset, a new instance must read every value back from storage.
        TestSupport.resetPreferences();
        prefs = UWinMobileAppSharedPreferences.getInstance(app);
        assertEquals(new Pair<String, String>("jdoe", "pa55word"), prefs.getCredentials());
        assertEquals(UWinMobileAppSharedPreferences.SAVE_UWINID_AND_PASSWORD, prefs.getUwinIDCacheOption());
        assertEquals(1, prefs.getCjam());
        assertTrue(prefs.getPushEnabled());
        assertEquals(1234567890123L, prefs.getConfigFileLastUpdateTime());

        SharedPreferences raw = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The password key exists in the raw preferences file, but no stored value contains the
        // password text.
        assertTrue(raw.contains("uwinid_password"));
        assertFalse(raw.getAll().toString().contains("pa55word"));

        // Saving the ID only stores a null password, which removes it.
        prefs.setCredentials("jdoe", "pa55word", UWinMobileAppSharedPreferences.SAVE_UWINID);
        assertFalse(raw.contains("uwinid_password"));
        // A missing password reads back as an empty string.
        assertEquals("", prefs.getUwinIDPassword());
    }

    @Test
    public void pushPromptEnablesPushThatPostsNotifications() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start shows the push prompt. Yes both turns push on and records that the
        // prompt was answered.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getPushEnabled());
        assertTrue(prefs.getPromptedForPush());

        // Mimics a push broadcast delivered to this app's package. Its extras carry the source,
        // alert text, title, author and id that the notification is built from.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_source", "CLEW").putExtra("com.urbanairship.push.ALERT", "Exam moved")
                .putExtra("message_title", "Exam").putExtra("message_author", "Dr. Smith").putExtra("message_id", "42");
        app.sendBroadcast(push);
        idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // The ticker text is built from the message source and author.
        assertEquals("New CLEW message from Dr. Smith", shown.tickerText.toString());
        assertEquals("Exam", shadowOf(shown).getContentTitle());
        assertEquals("Exam moved", shadowOf(shown).getContentText());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The home screen shows the messages.
        assertEquals("messagesView", main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getArguments().getString("featureViewId"));

        // A message without its source still posts a (generic) notification.
        Intent noSource = new Intent(push);
        noSource.removeExtra("message_source");
        app.sendBroadcast(noSource);
        idle();
        assertEquals(2, notifications.size());
        // Without a source, the notification falls back to a generic ticker text.
        assertTrue(notifications.getAllNotifications().stream().anyMatch(n -> "Message received".equals(n.tickerText)));

        prefs.setPushEnabled(false);
        app.sendBroadcast(push);
        idle();
        // With push off, the same broadcast posts nothing, so the count stays at 2.
        assertEquals(2, notifications.size());

        prefs.setCredentials("jdoe", "secret1");
        // Saving credentials also sets the push alias to the user ID. SAVE_NOTHING clears it to
        // null.
        assertEquals("jdoe", UAirship.shared().getPushManager().getAlias());
        prefs.setCredentials("jdoe", "secret1", UWinMobileAppSharedPreferences.SAVE_NOTHING);
        assertNull(UAirship.shared().getPushManager().getAlias());
    }

    @Test
    public void cjamSettingPlaysTheStreamInTheForegroundUntilTurnedOff() throws Exception {
        prefs.setPromptedForPush(true);
        // No prompt dialog will open, and the radio setting starts on, so MainActivity plays on
        // start.
        prefs.setCjamEnabled(1);
        // The stream address is registered as a 60000 ms medium that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.cjam_stream_hi)),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player's shadow is collected in creation order. Index 0 is the player
        // MainActivity's start made, and index 1 is made by startPlayback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CJAMRadioService service = Robolectric.buildService(CJAMRadioService.class).create().get();
        // Binding with this intent returns the binder of the service built here, so MainActivity
        // controls this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CJAMRadioService.class),
                new ComponentName(app, CJAMRadioService.class), service.onBind(null));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping while the stream still buffers: a player refuses stop() then, as on a device.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        service.stopPlayback();
        service.startPlayback();
        // One second covers the 100 ms preparation, so the second player reaches playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
        // Playback runs as a foreground service with its notification attached.
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached());
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Now playing: CJAM 99.1FM", shadowOf(playing).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        // A dropped stream says so and releases the player; playback can start again.
        players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Error connecting to CJAM stream.", ShadowToast.getTextOfLatestToast());
        // The error also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        service.startPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());

        // With the setting off, pausing and resuming MainActivity stops playback. It also leaves
        // the foreground and unbinds exactly one connection.
        prefs.setCjamEnabled(0);
        main.pause().resume();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void debuggableBuildSendsHitsToTheDebugTracker() throws Exception {
        Field instance = UsageAnalyticsTracker.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clears the tracker singleton by reflection, so getInstance builds a new one that sees
        // the debuggable flag set next.
        instance.set(null, null);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        UsageAnalyticsTracker.getInstance(app).trackCJAMPlaybackStarted(app.getString(R.string.cjam_stream_hi));
        // The first Tracker log line must begin with the debug analytics id followed by a space.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith(app.getString(R.string.debug_analytics_id) + " "));
    }
}
