package ca.belvalix.myuwindsormobile.android.fragment;

import ca.belvalix.myuwindsormobile.android.model.Icon;

/**
 * Interface for fragments to set the app header
 */
public interface HeaderUpdater {
    /**
     * Title and icon are supplied together in a single call.
     */
    void updateHeader(String title, Icon iconType);
}
