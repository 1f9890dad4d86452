/*
 * Lists four load states: unknown, in progress, succeeded and failed.
 */
package com.zentarix.client.ui.events;

public enum LoadState {
    UNKNOWN,
    IN_PROGRESS,
    SUCCESS,
    FAILED
}
