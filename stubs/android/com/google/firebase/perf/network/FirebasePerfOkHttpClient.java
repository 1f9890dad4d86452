package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Stand-in for Firebase Performance's OkHttp wrapper (its traces go to Google's servers, not
 * reachable here): the call is enqueued as it is.
 */
public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    /**
     * No network trace is recorded; Firebase Performance's wrapper wraps the callback to time the
     * request.
     */
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
