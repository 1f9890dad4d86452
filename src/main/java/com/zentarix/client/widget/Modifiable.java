/*
 * A single question asked of a settings widget: has its value changed?
 */
package com.zentarix.client.widget;

/**
 * A settings widget whose value the user may have changed since it was last set.
 */
public interface Modifiable {

    boolean isModified();
}
