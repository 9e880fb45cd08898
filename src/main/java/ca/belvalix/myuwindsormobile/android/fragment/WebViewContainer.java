package ca.belvalix.myuwindsormobile.android.fragment;

import android.app.Activity;

/**
 * Some encapsulation of WebView activity and WebView fragment code.
 * Both container types need to implement the following things to make use of this code.
 */
public interface WebViewContainer {
    void showShareIcon();

    void hideShareIcon();

    String getDefaultURL();

    void showHeaderProgressBar();

    void hideHeaderProgressBar();

    void onAuthenticationRequired(final String returnURL, String loginURL);

    void displayContent();

    boolean shouldShareIconBeVisible();

    /**
     * Same signature as Fragment.getActivity, so fragments satisfy it directly and activities can
     * return themselves.
     */
    Activity getActivity();
}
