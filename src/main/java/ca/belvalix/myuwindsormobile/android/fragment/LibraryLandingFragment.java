package ca.belvalix.myuwindsormobile.android.fragment;

/**
 * Library fragment on the landing screen.
 * Shows the loading view when loading starts.
 */
public class LibraryLandingFragment extends BaseNativeListFragment {
    @Override
    public void startLoading() {
        // Only shows the loading view. The completion and failure callbacks leave it visible.
        showLoadingView();
    }

    @Override
    public void onLoadingComplete() {

    }

    @Override
    public void onLoadingFailed() {

    }
}
