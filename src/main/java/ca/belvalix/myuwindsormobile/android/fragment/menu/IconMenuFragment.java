/*
 * Builds the app's first screen, a swipeable grid of feature icons. onCreateView makes one
 * IconView per configured icon menu item and maps each view to its MenuItem. It hands the views to
 * the nested pager adapter, which lays them out in pages of 4 by 4. A dot indicator follows the
 * selected page. A click looks the view up in that map, records the choice, saves the label under
 * "tabSelected", and then opens a URL, an activity or a feature view.
 */
package ca.belvalix.myuwindsormobile.android.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.activity.EventActivity;
import ca.belvalix.myuwindsormobile.android.activity.SettingsActivity;
import ca.belvalix.myuwindsormobile.android.analytics.UsageAnalyticsTracker;
import ca.belvalix.myuwindsormobile.android.fragment.UWinAppFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Icons;
import ca.belvalix.myuwindsormobile.android.model.MenuItem;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.view.DotIndicator;
import ca.belvalix.myuwindsormobile.android.view.IconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This fragment corresponds to the main icon menu - the menu you see when you first start the application.  It
 *  displays a grid of icons from which you can click to go to different application features.
 *
 */
public class IconMenuFragment extends UWinAppFragment implements View.OnClickListener {
    private static final String LOG_TAG = "IconMenuFragment";

    /**
     * Weak keys let an entry drop once its view is unreachable; iconViews keeps the current views
     * strongly referenced, so their entries stay while the list holds them.
     */
    private Map<IconView,MenuItem> iconDataMap;

    private List<IconView> iconViews;

    private DotIndicator activePageIndicator;
    
    private View mRoot;
    
    IconViewPagerAdapter pagerAdapter;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "Creating IconMenuFragment");
        super.onCreate(savedInstanceState);

        // the icon views, and the menu item each icon view stands for
        iconViews = new ArrayList<IconView>();

        iconDataMap = new WeakHashMap<IconView,MenuItem>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Icons icons = Icons.getInstance();
        // onCreate made the list once; a view made again, as after the back stack, starts it anew.
        iconViews.clear();
        for(MenuItem d : Configuration.getInstance().getIconMenuItems()) {
        	// Both this log and the next line call icons.getIcon with the item's icon name and
        	// read getResource from the result.
        	Log.d("ICON NAMES=>",d.getIconName()+"=>"+d.getLabel()+icons.getIcon(d.getIconName()).getResource());
        	IconView i = new IconView(this.getActivity(),icons.getIcon(d.getIconName()).getResource(),d.getLabel(),(String)null,null);
        	i.setOnClickListener(this);
        	iconViews.add(i);
        	// Each icon view is the key its click handler later uses to find its MenuItem.
        	iconDataMap.put(i, d);
        }
        // The four size arguments do not change the layout; the constructor calls initialize with
        // zeros, and initialize uses a fixed 4 by 4 grid.
        pagerAdapter = new IconViewPagerAdapter(this.getActivity(),iconViews,0,0,0,0);

        mRoot = inflater.inflate(R.layout.icon_menu, container, false);

        ViewPager pager = (ViewPager) mRoot.findViewById(R.id.icon_menu_view_pager);
        pager.setAdapter(pagerAdapter);
        // The listener reads activePageIndicator when a page is selected, not when it is
        // registered, so the field can be assigned just below.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activePageIndicator.setActiveDotIndex(position);
            }
        });

        activePageIndicator = (DotIndicator) mRoot.findViewById(R.id.paged_icon_menu_dot_indicator);
        // One dot per page; for example, 17 icons need 2 pages and so 2 dots.
        activePageIndicator.setDotCount(pagerAdapter.getCount());

    	// Must run after mRoot is inflated, since setBackground sets the background on mRoot.
    	setBackground();
        
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        Log.d(LOG_TAG, "onClick called.");
        
        // Returns null for a view that is not a key in iconDataMap.
        MenuItem selected = iconDataMap.get(view);
        IconView clickedIcon = (IconView) view;
		// Analytics record the icon's text, not the item's label.
		UsageAnalyticsTracker.getInstance( getActivity().getApplication() ).trackIconSelection( clickedIcon.getIconText() );
		try{
			// The label saved here can be read from "MyPreferences" to preselect the matching tab;
			// any exception while saving is printed and the click carries on.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("tabSelected",selected.getLabel());
			editor.apply();
		}catch(Exception e){
			e.printStackTrace();
		}
		Toast.makeText(this.getActivity(),selected.getLabel(),Toast.LENGTH_SHORT).show();
		// A view ID containing "external" opens the item's feature ID as a URL in an ACTION_VIEW
		// intent; the label checks below still run afterwards.
		if(selected.getViewID().indexOf("external") !=-1 ){
			String url = selected.getFeatureID();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
        if(selected != null) {
            Log.d(LOG_TAG, selected.getLabel() + " selected " + selected.getFeatureID());
            // Labels are compared exactly, case included.
            if(selected.getLabel().equals("Settings")){
            	// Started through the host activity, so the result goes to the activity with
            	// request code 0.
            	getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 0);
            }
            else if(selected.getLabel().equals("Events")){
            	getActivity().startActivityForResult(new Intent(getActivity(), EventActivity.class), 0);
            }else{
            	// Every other label opens its view ID through the feature changer.
            	getFeatureChanger().openFeatureView(selected.getViewID());
            }
        }
        else {
            // Reached only when the clicked view has no entry in iconDataMap.
            Log.w(LOG_TAG, "Cannot find item data for selected icon!");
        }
     
    }
    
    private void setBackground(){
    	// The stored value picks the background: 0 to 5 map to six drawables, for example 4 gives
    	// background9, and any other value falls back to background1, the same as 0.
    	int bgCheck = UWinMobileAppSharedPreferences.getInstance().getInt("home_screen_background", 0);
    	switch(bgCheck){
    		case 0:
    			mRoot.setBackgroundResource(R.drawable.background1);
    			break;
    		case 1:
    			mRoot.setBackgroundResource(R.drawable.background2);
    			break;
    		case 2:
    			mRoot.setBackgroundResource(R.drawable.background3);
    			break;
    		case 3:
    			mRoot.setBackgroundResource(R.drawable.background4);
    			break;
    		case 4:
    			mRoot.setBackgroundResource(R.drawable.background9);
    			break;
    		case 5:
    			mRoot.setBackgroundResource(R.drawable.background10);
    			break;
    		default:
    			mRoot.setBackgroundResource(R.drawable.background1);
    	}
    }

    /**
     * Splits the icon list into pages of rows and columns, then builds one table layout per page
     * when the pager asks for it.
     */
    protected class IconViewPagerAdapter extends PagerAdapter {
        
        private static final String LOG_TAG = "IconViewPagerAdapter";
        
        /**
         * Rows and columns allocated after the icons run out stay null; instantiateItem skips
         * those slots.
         */
        protected IconView[/*page*/][/*row*/][/*column*/] pages;

        int pageCount = 0;

        protected Context c;

        protected List<IconView> icons;

        public IconViewPagerAdapter(Context c, List<IconView> icons, int containerWidth, int containerHeight, int iconWidth, int iconHeight) {
            this.c = c;
            this.icons = icons;
            this.initialize(0, 0, 0, 0);
        }        

        protected void initialize(int containerWidth, int containerHeight, int iconWidth, int iconHeight) {
            int rowCount = 4;
            int columnCount = 4;
            int iconsPerPage = rowCount * columnCount;

            // determine total number of pages of icons we need
            pageCount = (int) Math.ceil(((double) icons.size()) / iconsPerPage);
            Log.d(LOG_TAG, pageCount + " pages");
            Log.d(LOG_TAG, icons.size() + " icons");

            initializePages(pageCount, rowCount, columnCount);
        }
        
        /**
         * Loops through all the pages of icons, allocates their rows and columns, and assigns the icons
         *  to them in order.
         */
        protected void initializePages(int pageCount, int rowCount, int columnCount) {
            // Icons are placed row by row in list order. With 17 icons, page 0 is full and page 1
            // gets only row 0, which holds a 4-slot column array with just the first slot filled;
            // rows 1 to 3 of page 1 stay null.
            pages = new IconView[pageCount][][];
            int count = 0;
            // create pages . . .
            for(int i = 0; i < pageCount; i++) {
                if(count >= icons.size()) {
                    break;
                }
                Log.d(LOG_TAG, "Creating page " + i);

                // create rows for pages . . .
                pages[i] = new IconView[rowCount][];
                for(int j = 0; j < pages[i].length; j++) {
                    if(count >= icons.size()) {
                        break;
                    }
                    Log.d(LOG_TAG, "Creating row " + j);

                    // create columns for rows . . .
                    pages[i][j] = new IconView[columnCount];
                    for(int k = 0; k < pages[i][j].length; k++) {
                        if(count >= icons.size()) {
                            break;
                        }
                        pages[i][j][k] = icons.get(count++);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater li;
  
            li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate a layout view for this page
            ViewGroup pageLayout = (ViewGroup) li.inflate(R.layout.icon_menu_page, null);

            // Each page within pageCount holds at least one icon, so this row array is never null
            // for a valid position.
            IconView[/*row*/][/*column*/] page = pages[position];

            // inflate all the views that have been configured . . .
            float rowWeight = 1.0f / page.length; 

            for(int x = 0; x < page.length; x++) {
                // create a view for this row
                TableRow tableRowView = new TableRow(c);
                tableRowView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, rowWeight));

                tableRowView.setGravity(Gravity.CENTER);
                
                // a null row means there weren't enough icons to fill the page; the empty row is still added
                if(page[x] != null) {
                    // for all the icons that are defined in the row, add them . . .
                    for(int y = 0; y < page.length; y++) {
                        if(page[x][y] == null) {
                            continue; // handles cases where there aren't enough icons to fill the row
                        }
                        IconView icon = page[x][y];
                        // The view may have already been used in another page. Remove it from the previous page
                        if(icon.getParent() != null) {
                            ((ViewGroup) icon.getParent()).removeView(icon);
                        }

                        // Each icon gets weight 1, so the icons in a row share its width equally.
                        icon.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                                            
                        icon.getIconText();

                        tableRowView.addView(icon);
                    }
                }

                pageLayout.addView(tableRowView);
            }  
            
            // The page must be added to the container here; destroyItem later removes this same
            // object.
            container.addView(pageLayout);
            pageLayout.requestLayout();
            return pageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The icons stay inside the removed page until instantiateItem detaches them from
            // their old parent for reuse.
            container.removeView((View) object);
        }
    }
}
