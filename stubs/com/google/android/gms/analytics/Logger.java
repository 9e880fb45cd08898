/*
 * Stand-in for Google Analytics' Logger: it keeps the log level that callers set.
 */
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
