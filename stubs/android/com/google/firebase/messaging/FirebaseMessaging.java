/*
 * getToken returns an already completed Task holding a random UUID, rather than a token fetched
 * from Firebase's servers.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's client, which registers with Google's push servers (not
 * reachable here). The registration token is made on this device and kept until deleteToken();
 * pushes reach the app by handing a RemoteMessage to its FirebaseMessagingService.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) token = UUID.randomUUID().toString();
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
