/*
 * Maps push notification type codes 0 to 2 to constants; each constant registers itself in a
 * shared map during construction, and fromValue looks codes up there, returning null for unknown
 * codes.
 */
package com.veldefen.swsapi;

import java.util.HashMap;
import java.util.Map;

public enum PushNotificationType {
    GROUP(0),
    NEWS(1),
    TRADING(2);

    private static Map<Integer, PushNotificationType> typeMap;
    /**
     * Created lazily because constructors run before static field initializers, so a map
     * initialized at its declaration would still be null for them.
     */
    private static synchronized Map<Integer, PushNotificationType> getTypeMap() {
        if (typeMap == null) {
            typeMap = new HashMap<Integer, PushNotificationType>();
        }
        return typeMap;
    }

    PushNotificationType(int type) {
        this.type = type;
        getTypeMap().put(type, this);
    }

    private int type;

    public static PushNotificationType fromValue(int i) {
        return typeMap.get(i);
    }

    public int getType() {
        return type;
    }
}
