/*
 * Base fragment that requires its host activity to implement both FeatureChanger and
 * ProgressListener, and exposes the host as either type.
 */
package ca.belvalix.myuwindsormobile.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ca.belvalix.myuwindsormobile.android.fragment.util.FeatureChanger;
import ca.belvalix.myuwindsormobile.android.task.ProgressListener;

/**
 * Base fragment class with some UWin things
 */
public class UWinAppFragment extends Fragment {

    private static final String LOG_TAG = "UWinAppFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast at creation if the host lacks either interface. The unchecked casts in the
        // getters below rely on this check.
        if(!isHostActivityCompatible()){
            throw new RuntimeException("This host activity is not compatible with this type of fragment.");
        }
    }

    protected boolean isHostActivityCompatible(){
        Activity host = getActivity();
        // instanceof is false for a null activity, so a detached fragment also counts as
        // incompatible.
        return (host instanceof FeatureChanger) && (host instanceof ProgressListener);
    }

    protected FeatureChanger getFeatureChanger(){
        return (FeatureChanger) getActivity();
    }

    protected ProgressListener getProgressListener(){
        return (ProgressListener) getActivity();
    }
}
