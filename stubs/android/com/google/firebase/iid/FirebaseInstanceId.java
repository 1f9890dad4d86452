/*
 * The id is the first 22 hex digits of a random UUID.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (needs Google's servers): the id is made on this device, once
 * per process, as the real one is made once per installation.
 */
public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }
}
