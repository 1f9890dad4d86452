/*
 * Push-to-talk session states: connecting, calling, or failed with an error.
 */
package com.zentarix.client.ui.player.ptt;

public enum PttState {
    CONNECTING,
    CALLING,
    ERROR,
}
