/*
 * Builds the navigation drawer as a list adapter whose first row holds an expandable menu, and
 * sends taps on that menu to feature views, settings, events, social or external screens. getView
 * creates a CustomExpandableList over the same group list and menu map. It then attaches group,
 * expand and child listeners that read each entry's string fields to decide where to go: index 2
 * is the label and index 3 is the tab marker. Most selections send an analytics event through the
 * tracker taken from the application. Some also write a choice to shared preferences before
 * starting the next activity, and the drawer is closed through the NavigationDrawerFragment's
 * layout. openFeature replaces the container's fragment with a web tabbed fragment carrying the
 * chosen feature id.
 */
package ca.belvalix.myuwindsormobile.android.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.activity.EventActivity;
import ca.belvalix.myuwindsormobile.android.activity.ExternalActivity;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.activity.SettingsActivity;
import ca.belvalix.myuwindsormobile.android.activity.SocialActivity;
import ca.belvalix.myuwindsormobile.android.application.MyBelvaLixMobileApplication;
import ca.belvalix.myuwindsormobile.android.fragment.tab.WebTabbedFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Feature;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CustomDrawer extends ArrayAdapter<String> {
    private static final String LOG_TAG = "MainActivity";
    private static final String WEB_TAB_FRAGMENT_TAG = "WEB_TAG_FRAGMENT";
    private final Activity context;
    private final String[] drawerMenu;
    private final Integer[] imageId;
    List<String> iconList;
    List<String> addressList;
    /**
     * Holds every child row tapped so far. On each child tap, all earlier rows are reset to the
     * normal child color before the new row is greyed.
     */
    Vector clickedViews = new Vector();
    Vector clickedParents = new Vector();
    List<String> groupList;
    Tracker t;
    List<String> labelList;
    /**
     * Maps each group name to its rows. In each String[] row, index 0 is the shown text, 1 the
     * address, 2 the label or view id, and 3 the tab marker. A value of "-1" at index 3 of a
     * group's first row makes that group act as a single item.
     */
    Map<String, List<String[]>> myBelvalixMenuCollections;
    NavigationDrawerFragment ndf;
    private CustomDrawerCallBack customDrawerCallBack;
    private CustomExpandableList customExpandable;
    /**
     * -1 means no group has been expanded yet. After that it holds the position of the group
     * expanded most recently.
     */
    private int lastExpandedPosition = -1;
    private int lastCollapsePosition = -1;
    ExpandableListView expListView;
    DrawerLayout drawerLayout;
    int position;
    int i = 0;
    /**
     * Reset to true on every child tap and set to false only by the events entry, so the events
     * entry does not also open a feature view in MainActivity.
     */
    private boolean loadMain = true;
    private Fragment currentFragment;
    FragmentManager fragmentManager;

    /**
     * The context's application must be a MyBelvaLixMobileApplication, or the cast below throws a
     * ClassCastException.
     */
    public CustomDrawer(Activity context, String[] drawerMenu, Integer[] imageId, List<String> groupList,
                        Map<String, List<String[]>> myBelvalixMenuCollections, List<String> iconList,
                        List<String> addressList, List<String> labelList, FragmentManager fragmentManager, NavigationDrawerFragment ndf) {
        super(context, R.layout.single_layout, drawerMenu);
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        this.context = context;
        this.drawerMenu = drawerMenu;
        this.imageId = imageId;
        this.iconList = iconList;
        this.addressList = addressList;
        this.groupList = groupList;
        this.labelList = labelList;
        this.myBelvalixMenuCollections = myBelvalixMenuCollections;
        this.fragmentManager = fragmentManager;
        this.ndf = ndf;

        MyBelvaLixMobileApplication application = (MyBelvaLixMobileApplication) context.getApplication();
        // The tracker is fetched once here and shared by all the listeners built in getView.
        this.t = application.getTracker(MyBelvaLixMobileApplication.TrackerName.APP_TRACKER);


    }

    /**
     * Reads index 3 of the given child row. The group click handler passes child 0 to test whether
     * a group is a single item. A group with no rows fails on get(0), and a group name missing
     * from the map causes a NullPointerException.
     */
    public Object getTab(int groupPosition, int childPosition) {
        return myBelvalixMenuCollections.get(groupList.get(groupPosition)).get(childPosition)[3];
    }

    /**
     * Row 0 hosts the expandable menu: each time it is inflated anew it gets single_layout and
     * the menu is built, while a recycled row keeps the menu it has. Any other row gets
     * header_layout.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View rowView = view;
        i++;
        if (rowView == null && position == 0) {
            LayoutInflater childInflater = context.getLayoutInflater();
            rowView = childInflater.inflate(R.layout.single_layout, null, false);
        } else if (rowView == null) {
            LayoutInflater childInflater = context.getLayoutInflater();
            rowView = childInflater.inflate(R.layout.header_layout, null, false);

        }
        if (view == null && position == 0) {
            ExpandableListView listView = (ExpandableListView) rowView.findViewById(R.id.drawer_list);

            // The adapter gets the same groupList and map, so group and child positions here index
            // the same rows as getTab in this class.
            final CustomExpandableList expandableList = new CustomExpandableList(context, groupList,
                    myBelvalixMenuCollections, iconList, imageId, position);
            listView.setAdapter(expandableList);

            final ExpandableListView finalListView = listView;
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {

                    // img_1 is the up/down arrow in the tapped group's row.
                    ImageView image = (ImageView) v.findViewById(R.id.img_1);
                    // For a single-item group, the label of its only row names the feature or
                    // screen to open.
                    String viewId = (String) expandableList.getLabel(groupPosition, 0);
                    // "-1" marks a group with no children that acts as a menu item itself.
                    // Returning true below stops the list from trying to expand it.
                    if (getTab(groupPosition, 0).equals("-1")) {

                        // The settings label goes to SettingsActivity, started for a result.
                        // Unlike the other branch, this one leaves the drawer open.
                        if (viewId.equals("settings")) {
                            try {
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("Feature Navigation")
                                        .setAction("List Item Selected")
                                        .setLabel("Preference")
                                        .build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(context, SettingsActivity.class);
                            context.startActivityForResult(intent, 0);
                        } else {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Feature Navigation")
                                    .setAction("List Item Selected")
                                    .setLabel(viewId)
                                    .build());
                            ((MainActivity) context).openFeatureView(viewId);
                            ndf.mDrawerLayout.closeDrawer(ndf.mFragmentContainerView);
                        }

                        return true;
                    } else if (finalListView.collapseGroup(groupPosition)) {
                        image.setImageResource(R.drawable.menudown);
                        return true;
                    } else if (finalListView.expandGroup(groupPosition)) {
                        image.setImageResource(R.drawable.menuup);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Keeps at most one group open. When a different group expands, the group expanded
            // before it is collapsed.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    if (lastExpandedPosition != -1 &&
                            groupPosition != lastExpandedPosition) {
                        finalListView.collapseGroup(lastExpandedPosition);
                        // findViewById on the whole list returns the first img_1 under it, which
                        // belongs to the first group row present. It is not looked up inside the
                        // expanded group's row.
                        ImageView image = (ImageView) finalListView.findViewById(R.id.img_1);
                        image.setImageResource(R.drawable.menudown);
                    } else {

                        ImageView image = (ImageView) finalListView.findViewById(R.id.img_1);
                        image.setImageResource(R.drawable.menuup);
                    }
                    // Recorded after the check, so the next expansion compares against this group.
                    lastExpandedPosition = groupPosition;


                }
            });

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    loadMain = true;
                    String child = (String) expandableList.getChild(groupPosition, childPosition);
                    String address = (String) expandableList.getAddress(groupPosition, childPosition);
                    String viewId = (String) expandableList.getLabel(groupPosition, childPosition);

                    // The checks for events, Facebook, Twitter and "@" are separate ifs, so a
                    // label containing more than one marker runs each matching branch.
                    if (viewId.indexOf("eventsView") > -1) {


                        loadMain = false;
                        try {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Feature Navigation")
                                    .setAction("List Item Selected")
                                    .setLabel("Events")
                                    .build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(context, EventActivity.class);
                        context.startActivityForResult(intent, 0);

                    }
                    if (viewId.indexOf("Facebook") > -1) {

                        // The social choice goes into the "Social" preferences under
                        // SocialSelected, and apply() is called before SocialActivity starts.
                        SharedPreferences tabPref = context.getSharedPreferences("Social", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = tabPref.edit();
                        editor.putString("SocialSelected", "facebook");
                        editor.apply();
                        try {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Feature Navigation")
                                    .setAction("List Item Selected")
                                    .setLabel("Facebook")
                                    .build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(context, SocialActivity.class);
                        context.startActivity(intent);
                    }

                    if (viewId.indexOf("Twitter") > -1) {
                        try {
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Feature Navigation")
                                    .setAction("List Item Selected")
                                    .setLabel("Twitter")
                                    .build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        SharedPreferences tabPref = context.getSharedPreferences("Social", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = tabPref.edit();
                        editor.putString("SocialSelected", "twitter");
                        editor.apply();

                        Intent intent = new Intent(context, SocialActivity.class);
                        context.startActivity(intent);
                    }

                    // A label shaped "view@tab" is split in two. The part before "@" becomes the
                    // viewId passed to openFeatureView, and the part after is the tab. For
                    // example, "news@headlines" gives viewId "news" and tabSelected "headlines".
                    if (viewId.indexOf("@") != -1) {
                        String[] viewArray = viewId.split("@");

                        viewId = viewArray[0];

                        try {
                            // If the tab part contains "external", it is split on "%" and the
                            // second piece is saved as url in the "External" preferences before
                            // ExternalActivity starts. For example, "x@external%page" saves
                            // "page".
                            if (viewArray[1].indexOf("external") != -1) {
                                String[] externalParts = viewArray[1].split("%");
                                SharedPreferences tabPref = context.getSharedPreferences("External", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = tabPref.edit();
                                editor.putString("url", externalParts[1]);
                                editor.apply();
                                Intent intent = new Intent(context, ExternalActivity.class);
                                context.startActivity(intent);
                            } else {
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("Feature Navigation")
                                        .setAction("List Item Selected")
                                        .setLabel(viewArray[1])
                                        .build());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // tabSelected is written for every "@" label, external or not. Because
                        // loadMain stays true, the feature view is opened as well.
                        SharedPreferences tabPref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = tabPref.edit();
                        editor.putString("tabSelected", viewArray[1]);
                        editor.apply();


                    }

                    // The same color getChildView gives every child row, so earlier highlights
                    // return to the normal look.
                    int r = 0, g = 85, b = 137;
                    for (Object obj : clickedViews) {
                        View object = (View) obj;
                        object.setBackgroundColor(Color.rgb(r, g, b));
                    }
                    v.setSelected(true);
                    v.setBackgroundColor(Color.GRAY);
                    clickedViews.add(v);
                    // The title shows "Loading..." while openFeatureView runs and then becomes the
                    // viewId. For "@" labels this is only the part before "@".
                    if (loadMain) {
                        ((MainActivity) context).changeTitle("Loading...");

                        ((MainActivity) context).openFeatureView(viewId);
                        ((MainActivity) context).changeTitle(viewId);

                    }

                    // The drawer closes on every child tap, whichever branch ran.
                    ndf.mDrawerLayout.closeDrawer(ndf.mFragmentContainerView);

                    // Returning false leaves the click unconsumed, so the list's default
                    // child-click handling still runs.
                    return false;

                }
            });

            // Row 0 is sized to the full screen height in pixels so the expandable menu fills the
            // drawer.
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            rowView.setLayoutParams(lp1);


            // Scrolls to the last item the list reports just after its adapter is set.
            listView.smoothScrollToPosition(listView.getCount() - 1);
        }
        return rowView;

    }


    /**
     * Reuses the fragment already registered under WEB_TAB_FRAGMENT_TAG, or creates a new
     * WebTabbedFragment if there is none.
     */
    protected Fragment getWebTabFragment() {
        Fragment result = fragmentManager.findFragmentByTag(WEB_TAB_FRAGMENT_TAG);
        if (result == null) {
            result = new WebTabbedFragment();
        }
        return result;
    }


    /**
     * Returns true only when a fragment was placed in the container. An unknown id or a
     * NullPointerException leaves the screen as it was and returns false.
     */
    public boolean openFeature(String viewID) {
        boolean result = false;
        Fragment newFragment = null;
        try {
            // Looks up the feature in the configuration's feature map by id. A missing id yields
            // null, which is logged as a warning.
            Feature selectedView = Configuration.getInstance().getFeatures().get(viewID);
            if (selectedView == null) {
                Log.w(LOG_TAG, "No feature view found with id " + viewID);
            } else {
                Log.d(LOG_TAG, "Switching to feature view " + selectedView.getId());
                // every feature opens in the web tabbed fragment
                newFragment = getWebTabFragment();
                Bundle b = new Bundle();
                b.putString("featureViewId", selectedView.getId());
                // The feature id travels in the arguments under "featureViewId", which is how the
                // fragment learns which feature to show.
                newFragment.setArguments(b);


            }
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Null pointer exception! Something weng wrong...");
            newFragment = null;
        }
        if (newFragment != null) {
            currentFragment = newFragment;
            System.out.println("This is a test....");
            // The transaction replaces whatever is in R.id.container. commit() schedules it rather
            // than running it immediately.
            fragmentManager.beginTransaction().replace(R.id.container,
                    newFragment).commit();
            result = true;
        }
        return result;
    }

    /**
     * Multiplies the value by the display density and rounds to the nearest integer by adding 0.5
     * before truncating. For example, 11 at density 1.5 gives 16.5, plus 0.5 is 17.0, so the
     * result is 17.
     */
    public int getDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


    /**
     * Callback shape for reporting a group and child position selection.
     */
    public interface CustomDrawerCallBack {
        void onGroupItemSelected(int groupPosition, int childPosition);
    }

}
