/*
 * Identifiers for on-screen display settings controls, grouped into camera-name, preview and
 * date/text style items, plus an inactive value.
 */
package com.zentarix.client.ui.osd;

import app.core2.Identifier;

public enum OsdElement implements Identifier {

    INACTIVE,

    CAMERA_NAME_ON_OFF,
    DATE_ON_OFF,
    CAMERA_NAME_ON_OFF_SWITCH,
    CAMERA_NAME_EDIT,
    PREVIEW_IMAGE,
    PREVIEW_RENEW,
    PREVIEW_CHANGE,

    DATE_ON_OFF_SWITCH,
    DATE_FORMAT,
    DAY_OF_THE_WEEK,
    DATE_FORMAT_24H,
    TRANSPARENCY,
    FLASHING
}
