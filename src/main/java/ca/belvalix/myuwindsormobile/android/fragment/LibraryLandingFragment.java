package ca.belvalix.myuwindsormobile.android.fragment;

/**
 * Library fragment on the landing screen.
 * Shows the loading view when loading starts, and hides it when loading completes or fails.
 */
public class LibraryLandingFragment extends BaseNativeListFragment {
    @Override
    public void startLoading() {
        showLoadingView();
    }

    @Override
    public void onLoadingComplete() {
        hideLoadingView();
    }

    @Override
    public void onLoadingFailed() {
        hideLoadingView();
    }
}
