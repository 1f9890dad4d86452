/*
 * Keeps one saved grid scroll position for popular mode and one for the all-vendors mode, so
 * switching modes can return to where each list was left. A save is skipped unless the all-vendors
 * list is shown. A restore is posted to the grid instead of applied at once.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import android.util.Pair;
import android.view.View;
import android.widget.GridView;

import logging.Logger;
import locator.ServiceLocator;

class GridScrollState {
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Each position pairs the first visible item's index with the pixel offset of its hidden top
     * part.
     */
    private Pair<Integer, Integer> popularPosition;
    private Pair<Integer, Integer> allPosition;

    private Pair<Integer, Integer> capturePosition(GridView gridView) {
        int index = gridView.getFirstVisiblePosition();
        View topView = gridView.getChildAt(0);
        // The top of a partly hidden first child is at or below 0, so negating it gives a positive
        // offset; for example, first visible item 12 with child top -30 saves (12, 30).
        int topOffset = topView != null ? 0 - topView.getTop() : 0;
        return new Pair<>(index, topOffset);
    }

    private void restoreScroll(final Pair<Integer, Integer> position, final GridView gridView) {
        // Posted so it runs later on the grid's thread, after work already queued there. It
        // selects the saved item and then scrolls by the saved offset.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(position.first);
                gridView.scrollBy(0, position.second);
            }
        });
    }

    public void restorePosition(boolean onlyPopular, GridView gridView) {
        if (onlyPopular) { // restore for popular
            if (popularPosition != null) {
                logger.log("Restore popularPosition: " + popularPosition.first + ":" + popularPosition.second);
                restoreScroll(popularPosition, gridView);
            }
        } else { // restore for all
            if (allPosition != null) {
                logger.log("Restore allPosition: " + allPosition.first + ":" + allPosition.second);
                restoreScroll(allPosition, gridView);
            }
        }
    }

    public void savePosition(boolean onlyPopular, boolean isAllVendorsShown, GridView gridView) {
        if (!isAllVendorsShown) {
            logger.log("Save scroll ignored");
            return;
        }
        Pair<Integer, Integer> firstPosition = capturePosition(gridView);
        if (onlyPopular) { // save for popular
            popularPosition = firstPosition;
            logger.log("Save popularPosition: " + popularPosition.first + ":" + popularPosition.second);
        } else { // save for all
            allPosition = firstPosition;
            logger.log("Save allPosition 2: " + allPosition.first + ":" + allPosition.second);
        }
    }
}
