/*
 * Exposes one fixed integer resource id constant, defaultsResId.
 */
package com.zentarix.client.firebaseremoteconfig;

public final class RemoteConfigDefaults {
    public static final int defaultsResId = 2131886949;
}
