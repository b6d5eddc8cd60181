package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a message from the push service: its data are the string extras of the intent
 * that delivered it.
 */
public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            final Object value = extras.get(key);
            if (value instanceof String) mData.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
