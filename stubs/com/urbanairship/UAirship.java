/*
 * Stand-in for Urban Airship's UAirship, the push service's entry point (an outside service that
 * no registry here serves): one shared instance holding the push manager.
 */
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;

    private final PushManager pushManager = new PushManager();

    public static synchronized UAirship shared() {
        if (shared == null) {
            shared = new UAirship();
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
