/*
 * Process-wide shared state: a lock object, insertion-ordered subscribed keys and string-keyed
 * sessions.
 */
package com.dratanex.bridge.transport;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class TransportRegistry {
    public static final Object lock = new Object();
    public static final LinkedHashSet<String> subscribedKeys = new LinkedHashSet<>();
    public static final LinkedHashMap<String, TransportSession> sessions = new LinkedHashMap<>();
}
