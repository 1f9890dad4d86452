/*
 * Text field that reports whether it is ready and gives its editable text.
 */
package com.zentarix.client.simpleui.views;

import android.text.Editable;

public interface TextInput {

    boolean isReady();

    Editable getText();
}
