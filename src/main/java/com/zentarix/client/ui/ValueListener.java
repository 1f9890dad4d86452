/*
 * Listener reporting a changed selection index, or a reset of the value.
 */
package com.zentarix.client.ui;

public interface ValueListener {
    void onIndexChanged(int index);

    void onReset();
}
