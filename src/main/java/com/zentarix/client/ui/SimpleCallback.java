/*
 * Parameterless callback interface invoked when an action is triggered.
 */
package com.zentarix.client.ui;

public interface SimpleCallback {
    void onTriggered();
}
