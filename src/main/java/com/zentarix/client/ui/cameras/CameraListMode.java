/*
 * The two list modes, CAMERAS and GROUPS, with no further state.
 */
package com.zentarix.client.ui.cameras;

public enum CameraListMode {
    CAMERAS, GROUPS;
}
