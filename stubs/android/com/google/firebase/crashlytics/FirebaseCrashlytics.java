/*
 * One in-process instance that stores log lines and exceptions only while collection is on, and
 * sends nothing.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics, whose reports go to Google's servers (not reachable here): log
 * lines and recorded exceptions are kept in memory while collection is enabled.
 */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void log(String message) {
        if (collectionEnabled) logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) exceptions.add(throwable);
    }
}
