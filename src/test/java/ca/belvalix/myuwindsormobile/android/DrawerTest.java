/*
 * Drives MainActivity's navigation drawer under Robolectric with native graphics. openDrawer
 * builds a fresh activity before every test, opens the drawer and waits for its slide to finish.
 * The helpers turn an ExpandableListView packed position into the row on screen and a simulated
 * item click. The tests check the group headers, icons and arrow flips, and what each tap leads
 * to. A group or child tap either swaps the container fragment or starts an activity. Started
 * activities are read from the shadow's queue in the order they were started.
 */
package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.activity.EventActivity;
import ca.belvalix.myuwindsormobile.android.activity.ExternalActivity;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.activity.SettingsActivity;
import ca.belvalix.myuwindsormobile.android.activity.SocialActivity;
import ca.belvalix.myuwindsormobile.android.fragment.tab.WebTabbedFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The navigation drawer of MainActivity, tapped through its ExpandableListView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    // groups of assets/menu.xml
    private static final int SETTINGS = 0, EXAMS = 1, ACADEMICS = 2, CAMPUS = 3, SOCIAL = 4;

    /**
     * Set again by openDrawer for each test.
     */
    private MainActivity activity;
    private ExpandableListView list;
    private DrawerLayout drawerLayout;

    @Before
    public void openDrawer() throws Exception {
        TestSupport.resetPreferences();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.drawer_list);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(activity.findViewById(R.id.navigation_drawer));
        settle();
        // Guards every test: if the drawer never opened, the later checks that it closed would
        // pass without proving anything.
        assertTrue(drawerOpen());
    }

    /** Runs the looper and draws, which moves the drawer's slide on. */
    private void settle() {
        View decor = activity.getWindow().getDecorView();
        // Each of the three rounds idles the main looper for one second and then draws the whole
        // decor view into a throwaway bitmap of its size.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private boolean drawerOpen() {
        return drawerLayout.isDrawerVisible(activity.findViewById(R.id.navigation_drawer));
    }

    private View row(long packedPosition) {
        // getChildAt indexes only the rows on screen, so the flat position is shifted by the first
        // visible one. For example, flat position 4 with first visible 2 is child 2. The result is
        // null for a row scrolled out of view.
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    private void tap(long packedPosition) {
        // The flat position is taken before the click, because a group click expands or collapses
        // the list and shifts the positions after it.
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(row(packedPosition), flat, list.getItemIdAtPosition(flat));
        settle();
    }

    private void tapGroup(int group) {
        tap(ExpandableListView.getPackedPositionForGroup(group));
    }

    private void tapChild(int group, int child) {
        // The group is tapped first so that its children exist as rows. Tapping a group that is
        // already open would close it, so this helper assumes the group is closed.
        tapGroup(group);
        tap(ExpandableListView.getPackedPositionForChild(group, child));
    }

    private int image(int group, int id) {
        ImageView view = (ImageView) row(ExpandableListView.getPackedPositionForGroup(group)).findViewById(id);
        // Gives the resource id the drawable was made from, so icons compare directly with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Intent started(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order. When nothing was started, the null intent fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void groupsShowTheirIconsAndExpandWithTheArrowTurned() throws Exception {
        // Listed in the same order as the group constants, 0 to 4.
        String[] heads = {"Settings", "Exams", "Academics", "Campus", "Social"};
        int[] icons = {R.drawable.settings, R.drawable.exams, R.drawable.courses, R.drawable.campuslife, R.drawable.social};
        assertEquals(heads.length, list.getExpandableListAdapter().getGroupCount());
        for (int g = 0; g < heads.length; g++) {
            TextView head = (TextView) row(ExpandableListView.getPackedPositionForGroup(g)).findViewById(R.id.menu);
            assertEquals(heads[g], head.getText().toString());
            assertEquals(icons[g], image(g, R.id.img));
            // menudown marks a closed group; menuup, checked below, marks the open one.
            assertEquals(R.drawable.menudown, image(g, R.id.img_1));
        }

        tapGroup(ACADEMICS);
        assertTrue(list.isGroupExpanded(ACADEMICS));
        assertEquals("Timetable", ((TextView) row(ExpandableListView.getPackedPositionForChild(ACADEMICS, 1))
                .findViewById(R.id.icon_name)).getText().toString());
        assertEquals(R.drawable.menuup, image(ACADEMICS, R.id.img_1));
        // Groups other than the one tapped keep their down arrow.
        assertEquals(R.drawable.menudown, image(SETTINGS, R.id.img_1));
        TestSupport.capture(activity.getWindow().getDecorView(), "drawer");

        // only one group stays open, and only its arrow points up
        tapGroup(CAMPUS);
        assertFalse(list.isGroupExpanded(ACADEMICS));
        assertEquals(R.drawable.menudown, image(ACADEMICS, R.id.img_1));
        assertEquals(R.drawable.menuup, image(CAMPUS, R.id.img_1));
        // A second tap on the open group closes it.
        tapGroup(CAMPUS);
        assertFalse(list.isGroupExpanded(CAMPUS));
        assertEquals(R.drawable.menudown, image(CAMPUS, R.id.img_1));

        // the drawer's row asked for anew, with no recycled view, holds the menu too
        ListView drawer = (ListView) list.getParent().getParent();
        // Position 0 with a null convertView makes the drawer's adapter inflate a new row instead
        // of reusing one.
        View row = drawer.getAdapter().getView(0, null, drawer);
        ExpandableListView again = (ExpandableListView) row.findViewById(R.id.drawer_list);
        assertEquals(heads.length, again.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void linkGroupsOpenTheirViewOrTheSettings() {
        tapGroup(EXAMS);
        assertTrue(shown() instanceof WebTabbedFragment);
        // The featureViewId argument names the view the fragment shows.
        assertEquals("exams", shown().getArguments().getString("featureViewId"));
        // Opening a view also closes the drawer.
        assertFalse(drawerOpen());

        tapGroup(SETTINGS);
        // Settings opens as an activity, not as a fragment in the container.
        started(SettingsActivity.class);
    }

    @Test
    public void childrenStartEventsOrOpenTheirViewAtTheirTab() {
        // The Campus group opens here; tapping the Academics group next closes it, since only one
        // group stays open.
        tapChild(CAMPUS, 0);
        started(EventActivity.class);

        tapChild(ACADEMICS, 1);
        // The child's label is stored as tabSelected in the MyPreferences file.
        assertEquals("Timetable", activity.getSharedPreferences("MyPreferences", 0).getString("tabSelected", null));
        WebTabbedFragment fragment = (WebTabbedFragment) shown();
        assertEquals("coursesView", fragment.getArguments().getString("featureViewId"));
        ViewGroup tabs = (ViewGroup) fragment.getView().findViewById(R.id.tab_container);
        assertEquals(2, tabs.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView label = (TextView) tabs.getChildAt(i).findViewById(R.id.tabBarItemLabel);
            // Only the tab labelled Timetable may be selected.
            assertEquals(label.getText().toString().equals("Timetable"), tabs.getChildAt(i).isSelected());
        }
        assertFalse(drawerOpen());

        // its view made again, a click on the other tab leaves only that one selected
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        settle();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        settle();
        tabs = (ViewGroup) fragment.getView().findViewById(R.id.tab_container);
        tabs.getChildAt(0).performClick();
        assertTrue(tabs.getChildAt(0).isSelected());
        // The click moves the selection, leaving no second selected tab.
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    private String social(Intent intent) {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        // SocialActivity finishes at once after handing on, so the address it chose is read from
        // its own started intent.
        assertTrue(social.isFinishing());
        return shadowOf(social).getNextStartedActivity().getDataString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Adding the package to the shadow package manager makes the app appear installed to
        // SocialActivity.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void socialChildrenOpenTheAppOrElseTheBrowser() {
        tapChild(SOCIAL, 0);
        Intent facebook = started(SocialActivity.class);
        assertEquals("https://www.facebook.com/BelvaLix?fref=ts", social(facebook));
        install("com.facebook.katana");
        // The same intent, replayed after the install, now resolves to the app's own URI scheme
        // instead of the web address.
        assertEquals("fb://profile/7599746925", social(facebook));

        // A plain tap, not tapChild: the Social group is still open, and tapping its head again
        // would close it.
        tap(ExpandableListView.getPackedPositionForChild(SOCIAL, 1));
        Intent twitter = started(SocialActivity.class);
        assertEquals("https://twitter.com/belvalix", social(twitter));
        install("com.twitter.android");
        assertEquals("twitter://user?screen_name=belvalix", social(twitter));
    }

    @Test
    public void externalChildShowsItsUrl() {
        tapChild(ACADEMICS, 3);
        Intent intent = started(ExternalActivity.class);
        Activity external = Robolectric.buildActivity(ExternalActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) external.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://catalogue.library.university.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
