package ca.belvalix.myuwindsormobile.android.fragment.tab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.analytics.UsageAnalyticsTracker;
import ca.belvalix.myuwindsormobile.android.fragment.Navigable;
import ca.belvalix.myuwindsormobile.android.fragment.WebViewContainer;
import ca.belvalix.myuwindsormobile.android.model.Tab;
import ca.belvalix.myuwindsormobile.android.model.WebFeature;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponseHandler;
import ca.belvalix.myuwindsormobile.android.security.CredentialListener;
import ca.belvalix.myuwindsormobile.android.security.dialog.AuthenticationDialogFactory;
import ca.belvalix.myuwindsormobile.android.security.portal.LiferayAuthenticator;
import ca.belvalix.myuwindsormobile.android.security.portal.LiferayPortalAuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.task.ProgressListener;
import ca.belvalix.myuwindsormobile.android.web.UWinWebChromeClient;
import ca.belvalix.myuwindsormobile.android.web.UWinWebUtils;
import ca.belvalix.myuwindsormobile.android.web.UWinWebViewClient;

/**
 * A feature view whose tabs show web pages. Portal pages that need a sign-in are handed to
 * onAuthenticationRequired by the UWinWebViewClient.
 */
public class WebTabbedFragment extends TabbedFragment<WebFeature> implements WebViewContainer, Navigable {

    private WebView webView;
    private View progressBar;
    private View shareIcon;

    /** The page of the tab first selected. */
    private String defaultURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.web_tabbed_fragment, container, false);
        tabContainer = (ViewGroup) mRoot.findViewById(R.id.tab_container);
        progressBar = mRoot.findViewById(R.id.web_progress);
        shareIcon = mRoot.findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                startActivity(Intent.createChooser(share, "Share page"));
            }
        });

        // The portal sign-in hands its session cookies to the WebView through the CookieManager.
        CookieSyncManager.createInstance(getActivity());
        webView = (WebView) mRoot.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UWinWebViewClient(this));
        webView.setWebChromeClient(new UWinWebChromeClient(getProgressListener()));

        View firstTab = null;
        // createTabView records the preselected tab; one from an earlier view doesn't count.
        selectedTabView = null;
        for (Tab tab : featureView.getTabs()) {
            View tabView = createTabView(inflater, tabContainer, tab);
            tabContainer.addView(tabView);
            if (firstTab == null) {
                firstTab = tabView;
            }
        }
        if (selectedTabView == null) {
            selectedTabView = firstTab;
            selectedTabView.setSelected(true);
        }
        defaultURL = getURL(selectedTabView);
        webView.loadUrl(defaultURL);
        return mRoot;
    }

    private String getURL(View tabView) {
        return ((WebFeature) tabViewMap.get(tabView).getTarget()).getURL();
    }

    @Override
    public void onClick(View viewClicked) {
        super.onClick(viewClicked);
        webView.loadUrl(getURL(viewClicked));
        UsageAnalyticsTracker.getInstance(getActivity()).trackTabSelection(featureView.getId(), tabViewMap.get(viewClicked).getLabel());
    }

    @Override
    public int goBack() {
        if (UWinWebUtils.canGoBack(webView)) {
            webView.goBack();
            return webView.copyBackForwardList().getCurrentIndex();
        }
        return BACK_OPERATION_FAIL;
    }

    @Override
    public String getDefaultURL() {
        return defaultURL;
    }

    @Override
    public void showHeaderProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHeaderProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showShareIcon() {
        shareIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideShareIcon() {
        shareIcon.setVisibility(View.GONE);
    }

    /** A page is shown and it is no sign-in page. */
    @Override
    public boolean shouldShareIconBeVisible() {
        String url = webView.getUrl();
        return url != null && !UWinWebViewClient.isURLAnAuthenticationTrigger(url);
    }

    @Override
    public void displayContent() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Signs in to the portal with the saved UWin ID and password, or else with those the user
     * gives, then loads returnURL.
     */
    @Override
    public void onAuthenticationRequired(final String returnURL, String loginURL) {
        UWinMobileAppSharedPreferences preferences = UWinMobileAppSharedPreferences.getInstance();
        if (preferences.getUwinIDCacheOption() >= UWinMobileAppSharedPreferences.SAVE_UWINID_AND_PASSWORD
                && preferences.getUwinIDPassword().length() > 0) {
            authenticate(preferences.getUwinID(), preferences.getUwinIDPassword(), false, returnURL);
            return;
        }
        AuthenticationDialogFactory.getCredentialPromptDialog("Sign in to myBelvaLix", preferences.getUwinID(),
                new CredentialListener() {
                    @Override
                    public void onCredentialsProvided(String uwinID, String password, boolean saveCredentials) {
                        authenticate(uwinID, password, saveCredentials, returnURL);
                    }

                    @Override
                    public void onCredentialPromptCancelled(Dialog d) {
                        webView.loadUrl(getDefaultURL());
                    }
                }, getActivity(), getActivity().getLayoutInflater()).show();
    }

    private void authenticate(String uwinID, String password, boolean save, final String returnURL) {
        final ProgressDialog progressDialog = AuthenticationDialogFactory.getAuthenticationProgressDialog(getActivity(),
                "Signing in", "Connecting");
        progressDialog.show();
        AuthenticationResponseHandler<LiferayPortalAuthenticationResponse> handler =
                new AuthenticationResponseHandler<LiferayPortalAuthenticationResponse>() {
                    @Override
                    public void onAuthenticationComplete(LiferayPortalAuthenticationResponse response) {
                        progressDialog.dismiss();
                        boolean successful = response.getResult() == AuthenticationResponse.Result.SUCCESSFUL;
                        UsageAnalyticsTracker.getInstance(getActivity()).trackLoginAttempt(successful);
                        if (successful) {
                            webView.loadUrl(returnURL);
                        } else {
                            AuthenticationDialogFactory.getAuthenticationFailedDialog(response, getActivity()).show();
                        }
                    }
                };
        new LiferayAuthenticator(getActivity(), handler, new ProgressListener() {
            @Override
            public void onProgress(int progress, String message) {
                AuthenticationDialogFactory.updateProgressDialog(progressDialog, progress, message);
            }
        }, save).doAuthentication(uwinID, password, handler);
    }
}
