package com.zentarix.client.common;

/**
 * Read-only on/off flag; implementers decide when it changes.
 */
public interface Toggleable {

    boolean isEnabled();
}
