package ca.belvalix.myuwindsormobile.android.task;

/**
 * Receives the progress of a long-running operation, such as a page load or an authentication.
 */
public interface ProgressListener {
	void onProgress(int progress, String message);
}
