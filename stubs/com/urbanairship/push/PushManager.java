/*
 * Stand-in for Urban Airship's PushManager: it keeps this device's channel, alias, tags and
 * whether user notifications are on. Nothing is registered with a push server.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;
    private String alias;
    private Set<String> tags = new HashSet<String>();

    public String getChannelId() {
        return channelId;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        this.userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }
}
