/*
 * Callback interface that receives a new speed value as an int.
 */
package com.zentarix.client.widget.archivespeedspinner;

public interface OnSpeedChangedListener {
    void onSpeedChanged(int speed);
}
