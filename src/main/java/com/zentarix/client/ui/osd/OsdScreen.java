/*
 * Lists the on-screen display settings screens a user can navigate.
 */
package com.zentarix.client.ui.osd;

public enum OsdScreen {
    COMMON_SETTINGS_SCREEN,
    CAMERA_NAME_SCREEN,
    DATE_AND_TEXT_STYLE_SCREEN,
    DATE_FORMAT_SCREEN,
    DATE_FORMAT_24H_SCREEN,
    TEXT_POSITIONING_SCREEN
}
