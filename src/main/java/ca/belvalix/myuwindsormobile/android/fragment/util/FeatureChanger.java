package ca.belvalix.myuwindsormobile.android.fragment.util;

/**
 * This interface defines some methods for changing the current feature view instance.
 */
public interface FeatureChanger {

    public boolean goToMenu(); 

    /**
     * Receives a menu item's view ID, as the icon menu passes it.
     */
    public boolean openFeatureView(String featureViewIdStr);
    
}
