/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), written for
 * this project. Built from the extras of a delivered message Intent: the sender comes from the
 * "from" extra, every other String extra goes into the data map.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    @SuppressWarnings("deprecation") // Bundle.get: the value type is checked below
    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new HashMap<String, String>();
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if ("from".equals(key)) {
                    sender = (String) value;
                } else {
                    map.put(key, (String) value);
                }
            }
        }
        from = sender;
        data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
