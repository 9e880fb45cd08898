/*
 * Callback contract for reporting a result, progress with a completed-task count, or an error.
 */
package ca.belvalix.myuwindsormobile.android.fragment;

public interface DataRequester<DataType, ProgressType, ErrorType> {
    void onComplete(DataType data);
    void onProgress(int completedTasks, ProgressType progressDetails);
    void onError(ErrorType errorDetails);

}
