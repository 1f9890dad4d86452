/*
 * Keeps every non-null extra whose key does not start with "google." as a string.
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Messaging's message: a push payload's data keys and values, plus its id. Built
 * from a Bundle of string extras, as the push service delivers them.
 */
public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final String messageId;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !key.startsWith("google.")) data.put(key, String.valueOf(value));
        }
        messageId = bundle.getString("google.message_id");
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public String getMessageId() {
        return messageId;
    }
}
