package ca.belvalix.myuwindsormobile.android.fragment;

/**
 * Interface for a class that can navigate Backwards through several actions using a back button
 */
public interface Navigable {

    /**
     * Signal the need to go back an action.
     * @return - The action counter at the new backstack position.
     */
    int goBack();

    /**
     * Signal that the back operation was not successful
     */
    int BACK_OPERATION_FAIL = Integer.MIN_VALUE;
}
