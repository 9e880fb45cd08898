/*
 * Exercises MainActivity's home screen and a few screens reached from it under Robolectric. start
 * builds a fresh activity. icon searches the view tree depth first for the IconView with a given
 * label, and tap clicks it and pops the next intent it started. The tests check which icons start
 * activities, open a browser or swap the container fragment. They also cover the page dots and
 * pager, IconViews built without an icon, the first-run push prompt, search, back-button history,
 * HelperActivity and the library landing page. shown idles the main looper before reading the
 * container, so pending fragment transactions are already committed.
 */
package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ca.belvalix.myuwindsormobile.android.activity.EventActivity;
import ca.belvalix.myuwindsormobile.android.activity.FindAPersonActivity;
import ca.belvalix.myuwindsormobile.android.activity.HelperActivity;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.activity.SettingsActivity;
import ca.belvalix.myuwindsormobile.android.fragment.LibraryLandingFragment;
import ca.belvalix.myuwindsormobile.android.fragment.menu.IconMenuFragment;
import ca.belvalix.myuwindsormobile.android.fragment.tab.WebTabbedFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.MenuItem;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.view.DotIndicator;
import ca.belvalix.myuwindsormobile.android.view.IconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset preferences. The push prompt test needs this, because it
        // expects a first start.
        TestSupport.resetPreferences();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment commits run later on the main looper, so without this idle findFragmentById
        // could return the fragment from before the last replace.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static IconView icon(View view, String text) {
        // The view itself is checked before its children, so the first match in depth-first order
        // wins. Null means no match, and tap then fails with a NullPointerException.
        if (view instanceof IconView && text.equals(((IconView) view).getIconText())) {
            return (IconView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                IconView found = icon(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent tap(MainActivity activity, String text) {
        icon(activity.getWindow().getDecorView(), text).performClick();
        // Null for icons that only swap the fragment, such as Exams below.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void iconTapsOpenTheirFeatures() throws Exception {
        MainActivity activity = start();
        TestSupport.capture(activity.getWindow().getDecorView(), "home");

        assertEquals(EventActivity.class.getName(), tap(activity, "Events").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tap(activity, "Settings").getComponent().getClassName());
        Intent browser = tap(activity, "Videos");
        // Videos hands a VIEW intent to the browser and leaves the icon menu in the container.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://video.university.example/", browser.getDataString());
        // Events and Settings likewise left the icon menu in place.
        assertTrue(shown(activity) instanceof IconMenuFragment);

        tap(activity, "Exams");
        Fragment view = shown(activity);
        assertTrue(view instanceof WebTabbedFragment);
        assertEquals("exams", view.getArguments().getString("featureViewId"));
        TestSupport.capture(activity.getWindow().getDecorView(), "feature-view");
    }

    @Test
    public void page2MakesTheSecondDotActive() throws Exception {
        MainActivity activity = start();
        DotIndicator dots = (DotIndicator) activity.findViewById(R.id.paged_icon_menu_dot_indicator);
        // activeDotIndex is private and read by reflection, so renaming the field breaks this
        // test.
        Field active = DotIndicator.class.getDeclaredField("activeDotIndex");
        active.setAccessible(true);
        assertEquals(0, active.getInt(dots));

        ((ViewPager) activity.findViewById(R.id.icon_menu_view_pager)).setCurrentItem(1, false);
        // The idle delivers the page change to the dot indicator.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, active.getInt(dots));
        TestSupport.capture(activity.getWindow().getDecorView(), "page2");
    }

    @Test
    public void threePagesSwipeAndAMenuViewMadeAgainKeepsItsIcons() throws Exception {
        List<MenuItem> items = Configuration.getInstance().getIconMenuItems();
        // A copy of the configured icon list is appended to the list itself before the activity is
        // built, doubling the icons. With this configuration that makes three pages. Adding a copy
        // avoids reading the list while it grows.
        items.addAll(new ArrayList<MenuItem>(items));
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.icon_menu_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        // Jumping to the last page and back makes the pager build pages at both ends.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment menu = shown(activity);
        // Detaching and then attaching the menu fragment rebuilds its view. The pager is then
        // looked up again, because the old one is gone.
        activity.getSupportFragmentManager().beginTransaction().detach(menu).commit();
        shown(activity);
        activity.getSupportFragmentManager().beginTransaction().attach(menu).commit();
        shown(activity);
        pager = (ViewPager) activity.findViewById(R.id.icon_menu_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void iconViewsMadeWithoutAnIconDrawAndTakeTaps() throws Exception {
        UWinMobileAppSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        for (IconView view : new IconView[]{new IconView(RuntimeEnvironment.getApplication()),
                new IconView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())}) {
            // MeasureSpec 0 is UNSPECIFIED for both width and height. Each view, one from the
            // context constructor and one from the attribute constructor, must measure and draw
            // with no icon set.
            view.measure(0, 0);
            view.draw(canvas);
            assertTrue(view.isClickable());
        }
    }

    @Test
    public void firstStartPromptsForPushAndYesEnablesIt() throws Exception {
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Tapping Yes in the first-run prompt must turn push on in the stored preferences.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UWinMobileAppSharedPreferences.getInstance().getPushEnabled());

        // Counting the shown dialogs around a second start proves the answered prompt is not shown
        // again.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchLooksThePersonUp() {
        MainActivity activity = start();
        // Passing true submits the query, which starts the person lookup with the text under
        // UWinId.
        activity.searchView.setQuery("jdoe", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindAPersonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("jdoe", intent.getStringExtra("UWinId"));
    }

    @Test
    public void backGoesThroughPageHistoryThenToTheMenu() {
        MainActivity activity = start();
        assertTrue(activity.openFeatureView("coursesView"));
        Fragment view = shown(activity);
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        // Robolectric's WebView keeps no history of its own: a page, then a link followed.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // Two entries give the WebView a page to go back to. Without them the first back would
        // leave the view.
        shadowOf(web).pushEntryToHistory("https://my.university.example/next");

        activity.onBackPressed();
        // The first back goes back once inside the WebView and keeps the same feature view.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(view, shown(activity));

        activity.onBackPressed();
        // The next back returns to the icon menu, and the one after that finishes the activity.
        assertTrue(shown(activity) instanceof IconMenuFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helperActivityShowsTheFeatureViewItNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelperActivity.class)
                .putExtra("whatToLoad", new Object[]{"x", "exams"});
        HelperActivity activity = Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
        Fragment view = shown(activity);
        assertTrue(view instanceof WebTabbedFragment);
        assertEquals("exams", view.getArguments().getString("featureViewId"));
        // The feature view's WebView is in HelperActivity's layout.
        assertNotNull(activity.findViewById(R.id.web_view));
    }

    @Test
    public void libraryLandingHidesItsLoadingViewWhenLoaded() throws Exception {
        MainActivity activity = start();
        LibraryLandingFragment library = new LibraryLandingFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, library).commit();
        shown(activity);
        View loading = activity.findViewById(R.id.loading_message);
        // The loading message shows until the fragment is told that loading is complete.
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.capture(activity.getWindow().getDecorView(), "library-loading");

        library.onLoadingComplete();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
