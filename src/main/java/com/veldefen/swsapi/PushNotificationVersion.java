/*
 * Maps push notification version codes 0 to 2 to constants; each constant adds itself to a shared
 * map while being constructed, and fromValue reads that map, giving null for any code not listed.
 */
package com.veldefen.swsapi;

import java.util.HashMap;
import java.util.Map;

public enum PushNotificationVersion {
    NEWS(0),
    SIGNALS(1),
    ANALYSES(2);

    private static Map<Integer, PushNotificationVersion> versionMap;
    /**
     * Lazy creation is needed because constructors run before static initializers, when a declared
     * map would still be null.
     */
    private static synchronized Map<Integer, PushNotificationVersion> getVersionMap() {
        if (versionMap == null) {
            versionMap = new HashMap<Integer, PushNotificationVersion>();
        }
        return versionMap;
    }

    PushNotificationVersion(int version) {
        this.version = version;
        getVersionMap().put(version, this);
    }

    private int version;

    public static PushNotificationVersion fromValue(int i) {
        return versionMap.get(i);
    }

    public int getVersion() {
        return version;
    }
}
