/*
 * Wraps CompoundButton check callbacks so that subclasses receive them through onCheckChanged only
 * while not suppressed.
 */
package com.zentarix.client.widget;

import android.widget.CompoundButton;

/**
 * OnCheckedChangeListener that can temporarily stop forwarding events
 */
public abstract class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    boolean suppressed = false;

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events that arrive while suppressed are dropped, not queued. Checks set in code between
        // setSuppressed(true) and setSuppressed(false) therefore stay silent.
        if (!suppressed) {
            onCheckChanged(buttonView, isChecked);
        }
    }

    public abstract void onCheckChanged(CompoundButton buttonView, boolean isChecked);

}
