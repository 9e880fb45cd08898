package ca.belvalix.myuwindsormobile.android.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.model.MenuBean;
import ca.belvalix.myuwindsormobile.android.model.MyBelvaLixXMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The navigation drawer: one row, a CustomDrawer, that hosts the expandable menu read from the
 * menu document of the assets.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String LOG_TAG = "NavigationDrawerFragment";
    private static final String MENU_DOCUMENT = "menu.xml";

    public DrawerLayout mDrawerLayout;

    /** The drawer's own view, as placed in the DrawerLayout. */
    public View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        List<MenuBean> menus = new ArrayList<MenuBean>();
        try {
            menus = new MyBelvaLixXMLParser().parse(getActivity().getAssets().open(MENU_DOCUMENT));
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot read the menu document: " + e);
        }

        // Groups are the heads in document order; each entry is {sections, address, label, tab}.
        Map<String, List<String[]>> menuCollections = new LinkedHashMap<String, List<String[]>>();
        List<String> iconList = new ArrayList<String>();
        List<String> addressList = new ArrayList<String>();
        List<String> labelList = new ArrayList<String>();
        for (MenuBean menu : menus) {
            if (!menuCollections.containsKey(menu.getHead())) {
                menuCollections.put(menu.getHead(), new ArrayList<String[]>());
                iconList.add(menu.getIcon());
            }
            menuCollections.get(menu.getHead()).add(new String[]{menu.getSections(), menu.getAddress(), menu.getLabel(), menu.getTab()});
            addressList.add(menu.getAddress());
            labelList.add(menu.getLabel());
        }

        drawerListView.setAdapter(new CustomDrawer(getActivity(), new String[]{getString(R.string.app_name)}, null,
                new ArrayList<String>(menuCollections.keySet()), menuCollections, iconList, addressList, labelList,
                getActivity().getSupportFragmentManager(), this));
        return drawerListView;
    }

    /**
     * Called by the host once its layout is set.
     * @param fragmentId the id of this fragment's view in the layout
     * @param drawerLayout the DrawerLayout that holds it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }
}
