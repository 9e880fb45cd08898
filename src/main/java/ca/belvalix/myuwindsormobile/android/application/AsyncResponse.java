/*
 * Callback interface that receives a single string result.
 */
package ca.belvalix.myuwindsormobile.android.application;

public interface AsyncResponse {
    void processFinish(String output);
}
