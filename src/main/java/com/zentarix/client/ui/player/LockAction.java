/*
 * Three lock requests: lock, unlock, or keep an existing lock.
 */
package com.zentarix.client.ui.player;

public enum LockAction {
    LOCK,
    UNLOCK,
    KEEP_LOCK
}
