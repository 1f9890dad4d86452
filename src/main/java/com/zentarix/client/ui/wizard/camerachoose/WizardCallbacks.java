/*
 * Callbacks for the wizard being cancelled or finished.
 */
package com.zentarix.client.ui.wizard.camerachoose;

public interface WizardCallbacks {
    void onCancel();

    void onDone();
}
