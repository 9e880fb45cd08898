/*
 * Measures and logs, in whole milliseconds, the time between a start() call and a later stop()
 * call on the same instance.
 */
package ca.belvalix.myuwindsormobile.android.debug;

import android.util.Log;

/**
 * Very simple debug class to track how long a subroutine takes.
 */
public class Stopwatch {
    private static final int TIME_CONVERSION_CONSTANT = 1000000; // Nanoseconds to milliseconds.
    private static final String LOG_TAG = "STOPWATCH";
    long startTime;
    long endTime;
    public String name;
    public Stopwatch(String s){
        this.name = s;
    }

    public void start(){
        Log.d(LOG_TAG, this.name + " started...");
        this.startTime = System.nanoTime();
    }

    public void stop(){
        this.endTime = System.nanoTime();
        // Integer division truncates, so 2,999,999 ns logs as 2 ms. start() must have run first
        // for startTime to be meaningful.
        long elapsed = (endTime - startTime) / TIME_CONVERSION_CONSTANT;
        Log.d(LOG_TAG, this.name + " complete! Time: " + elapsed + "ms");
    }
}
