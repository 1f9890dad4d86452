/*
 * Player modes: live stream or archive playback, two values only.
 */
package com.zentarix.client.ui.player;

public enum PlayerMode {
    MODE_LIVE,
    MODE_ARCHIVE
}
