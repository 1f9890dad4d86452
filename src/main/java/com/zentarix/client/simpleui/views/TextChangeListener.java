/*
 * Callback for text changes that says whether the user made them.
 */
package com.zentarix.client.simpleui.views;

public interface TextChangeListener {

    void onTextChanged(CharSequence text, boolean isChangingByUser);
}
