/*
 * Callbacks the presenter makes for an accepted filter result, always while holding its lock.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import java.util.List;

public interface FilterView {
    void showItems(List<Object> items, FilterParams params);

    void relayoutForAll();

    void applyOnlyPopular(boolean onlyPopular, boolean indicate);
}
