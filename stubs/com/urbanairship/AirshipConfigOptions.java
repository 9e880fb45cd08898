/*
 * Stand-in for Urban Airship's AirshipConfigOptions: the builder keeps the options it is given.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public boolean autoLaunchApplication;

    public static class Builder {
        private final AirshipConfigOptions options = new AirshipConfigOptions();

        public Builder setAutoLaunchApplication(boolean autoLaunchApplication) {
            options.autoLaunchApplication = autoLaunchApplication;
            return this;
        }
    }
}
