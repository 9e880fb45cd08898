/*
 * Declares the app's custom permission name strings as constants inside a nested permission class,
 * so other code can refer to them without retyping the text.
 */
package ca.belvalix.myuwindsormobile.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ca.belvalix.myuwindsormobile.android.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "ca.belvalix.myuwindsormobile.android.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "ca.belvalix.myuwindsormobile.android.permission.UA_DATA";
    }
}
