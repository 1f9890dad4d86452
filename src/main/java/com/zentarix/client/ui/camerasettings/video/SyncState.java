/*
 * Lists three sync states, Synced, Syncing and FailedToSync, holding no further data.
 */
package com.zentarix.client.ui.camerasettings.video;

public enum SyncState {
    Synced,
    Syncing,
    FailedToSync
}
