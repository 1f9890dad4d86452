/*
 * Declares two card styles, COMMON and FACES, with no behavior here.
 */
package com.zentarix.client.ui.events;

public enum AdCardStyle {
    COMMON,
    FACES
}
