/*
 * Abstract list fragment that inflates a layout holding a loading view and a list. It begins
 * loading each time the fragment starts. Subclasses implement the loading callbacks and toggle the
 * loading view through show/hide.
 */
package ca.belvalix.myuwindsormobile.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ca.belvalix.myuwindsormobile.android.R;

/**
 * Base class for any fragment that must display a loading view while its loading data.
 */
public abstract class BaseNativeListFragment extends UWinAppFragment {

    private static final String LOG_TAG = "BaseNativeFragment";
    protected View mRoot = null;

    protected View loadingView = null;
    protected ListView listView = null;

    public abstract void startLoading();

    public abstract void onLoadingComplete();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the view unattached; the fragment framework attaches
        // the returned root itself.
        mRoot = inflater.inflate(R.layout.library_menu, null); // No root available yet.
        loadingView = mRoot.findViewById(R.id.loading_message);
        listView = (ListView) mRoot.findViewById(android.R.id.list);
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment triggers another load.
        startLoading();
    }

    public abstract void onLoadingFailed();

    public void showLoadingView(){
        if(getLoadingView() != null) getLoadingView().setVisibility(View.VISIBLE);
    }

    public void hideLoadingView(){
        if(getLoadingView() != null) getLoadingView().setVisibility(View.GONE);
    }

    /**
     * Looks the view up lazily from mRoot if it is not cached. It returns null until onCreateView
     * has set mRoot, which makes show/hide do nothing before then.
     */
    protected View getLoadingView(){
        if(loadingView == null){
            if(mRoot != null) {
                loadingView = mRoot.findViewById(R.id.loading_message);
            }else{
                Log.w(LOG_TAG, "Can't locate loading view - mRoot hasn't been set.");
                return null;
            }
        }
        return loadingView;
    }
}
