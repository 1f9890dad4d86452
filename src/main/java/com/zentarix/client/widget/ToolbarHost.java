/*
 * Lets a screen expose its Toolbar together with MenuHost menu handling.
 */
package com.zentarix.client.widget;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar host interface
 */
public interface ToolbarHost extends androidx.core.view.MenuHost {
    Toolbar getToolbar();
}
