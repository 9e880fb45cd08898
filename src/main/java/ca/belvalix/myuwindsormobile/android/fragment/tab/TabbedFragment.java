package ca.belvalix.myuwindsormobile.android.fragment.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.fragment.UWinAppFragment;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.model.Feature;
import ca.belvalix.myuwindsormobile.android.model.FeatureView;
import ca.belvalix.myuwindsormobile.android.model.Tab;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is the base class for a tab-based view.
 */
public abstract class TabbedFragment<T extends Feature> extends UWinAppFragment implements View.OnClickListener {

    private static final String LOG_TAG = "WebTabbedFragment";
    
    /**
     * Root view for this view.
     */
    protected View mRoot;
    /**
     * Set in onCreate from getActivity; createTabView reads preferences through it, so it must not
     * be called before onCreate.
     */
    Context context;
    /**
     * View for tab bar.
     */
    protected ViewGroup tabContainer;

    /**
     * Mapping of all the views created for the available tabs.
     */
    protected Map<View, Tab> tabViewMap;

    /**
     * The view that the user has most recently selected as "active" (ie, the one
     *  that is displayed pressed in).
     */
    protected View selectedTabView = null;

    /**
     * FeatureView configuration for the current fragment.
     */
    protected FeatureView featureView;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Weak keys mean a tab view's entry can drop once nothing else holds that view.
        tabViewMap = new WeakHashMap<View, Tab>();
        context = this.getActivity();
    }

    /**
     * The arguments must hold "featureViewId"; an ID missing from the configuration leaves
     * featureView null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // need feature view ID from the arguments
        String featureViewId = this.getArguments().getString("featureViewId");

        // get the configuration for the feature view id . . . 
        featureView = Configuration.getInstance().getFeatureViews().get(featureViewId);

        mRoot = super.onCreateView(inflater, container, savedInstanceState);

        return mRoot;
    }

    /**
     * Creates the view for one particular tab.
     */
    @SuppressWarnings("deprecation")
	protected View createTabView(LayoutInflater inflater, 
                                 ViewGroup container, 
                                 Tab tab) {
        
        View tabView = inflater.inflate(R.layout.tab_bar_item, container, false);
        
        ImageView icon = (ImageView) tabView.findViewById(R.id.tabBarItemIcon);
        icon.setImageResource(tab.getIcon().getTabResources());
        
        TextView text = (TextView) tabView.findViewById(R.id.tabBarItemLabel);
        text.setText(tab.getLabel());
        SharedPreferences sharedPref= context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        String tabSelected=sharedPref.getString("tabSelected", "");
        tabView.setOnClickListener(this);
        // Preselection also makes this tab selectedTabView, so a first click on another tab
        // deselects it.
        if(tab.getLabel().toLowerCase().equals(tabSelected.toLowerCase())){
        	tabView.setSelected(true);
        	selectedTabView = tabView;
        }else{
        	tabView.setSelected(false);
        }
        // Lets click handling find the Tab behind a tab view.
        tabViewMap.put(tabView, tab);

        return tabView;
    }
    
   
        
    /**
     * Keeps at most one clicked tab view shown as selected; overrides should call this to keep
     * that.
     */
    @Override
    public void onClick(View viewClicked) {
        if(selectedTabView != null) {
            selectedTabView.setSelected(false);
        }

        viewClicked.setSelected(true);

        selectedTabView = viewClicked;
    }
}
