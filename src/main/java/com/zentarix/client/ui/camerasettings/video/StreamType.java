/*
 * Names two stream choices, Main and Sub, with no data or behavior of their own.
 */
package com.zentarix.client.ui.camerasettings.video;

public enum StreamType {
    Main,
    Sub
}
