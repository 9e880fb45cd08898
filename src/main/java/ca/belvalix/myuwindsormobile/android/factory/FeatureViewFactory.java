/*
 * Declares an empty class with no declared members.
 */
package ca.belvalix.myuwindsormobile.android.factory;

public class FeatureViewFactory {


}
