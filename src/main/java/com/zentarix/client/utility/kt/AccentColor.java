/*
 * Singleton that holds the accent colour's resource identifier, set once in a static initialiser,
 * so the value returned is a resource id and not a resolved colour.
 */
package com.zentarix.client.utility.kt;

import com.extcam.cameraviewer.R;

public final class AccentColor {

    public static final AccentColor INSTANCE = new AccentColor();
    private static final int accentColor;

    static {
        accentColor = R.color.accent;
    }

    private AccentColor() {
    }

    public final int getAccentColor() {
        return accentColor;
    }

}
