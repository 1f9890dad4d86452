/*
 * Keeps the camera picker's filter state and turns each change into a fresh CameraVendorFilter
 * run. That state is the search text, the popular-only flag, the selected vendor and two
 * remembered popular flags. Every mutator and the result callback synchronize on currentFilter, so
 * state changes, filter creation and result delivery never interleave. Each run gets a
 * FilterParams snapshot of the state at creation time, and currentFilter holds the newest run.
 * onFilterResult discards results from any older run, then applies the run's FilterAction and
 * hands the items to the view.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import com.zentarix.sdk.network.data.v4.CameraVendor;
import camera.wizard.CameraChooseView;
import actions.FilterAction;
import logging.Logger;
import locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CameraFilterPresenter {
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Holds the newest filter run and also serves as the lock for all state in this class; a
     * result from any run other than the one held here is dropped.
     */
    private final AtomicReference<CameraVendorFilter> currentFilter = new AtomicReference<>();
    private final FilterView view;
    private final CameraChooseView vendorsProvider;
    private CameraVendor selectedVendor;
    private String filterText;
    private Boolean prevOnlyPopular;
    private Boolean beforeSearchPopular;
    private boolean onlyPopular;

    public CameraFilterPresenter(CameraChooseView vendorsProvider, final FilterView view) {
        this.view = view;
        this.vendorsProvider = vendorsProvider;
    }

    /**
     * Snapshots the fields into FilterParams, so later state changes do not affect a run already
     * started; the action rides on the filter and is acted on only when its result arrives.
     */
    private CameraVendorFilter createFilter(FilterAction action) {
        synchronized (currentFilter) {
            FilterParams params = new FilterParams(onlyPopular, selectedVendor, beforeSearchPopular, filterText);
            return new CameraVendorFilter(this, vendorsProvider, params, action);
        }
    }

    private void applyCurrentFilter() {
        synchronized (currentFilter) {
            CameraVendorFilter filter = createFilter(null);
            runFilter(filter);
        }
    }

    /**
     * The filter must be recorded before it starts, so that its result is seen as current in
     * onFilterResult.
     */
    private void runFilter(CameraVendorFilter filter) {
        synchronized (currentFilter) {
            currentFilter.set(filter);
            filter.refilter();
        }
    }

    /**
     * Clears every field but starts no filter and leaves currentFilter as it is.
     */
    public void reset() {
        synchronized (currentFilter) {
            filterText = null;
            onlyPopular = false;
            selectedVendor = null;
            beforeSearchPopular = null;
            prevOnlyPopular = null;
        }
    }

    public void clearSearch() {
        synchronized (currentFilter) {
            filterText = null;
            applyCurrentFilter();
        }
    }

    /**
     * Unlike clearSearch, passes the given action on so it takes effect once this search's result
     * is delivered.
     */
    public void search(String filter, FilterAction action) {
        synchronized (currentFilter) {
            filterText = filter;
            CameraVendorFilter cameraVendorFilter = createFilter(action);
            runFilter(cameraVendorFilter);
        }
    }

    /**
     * First value wins: repeated calls keep the earliest flag until a restore result consumes it
     * or reset runs.
     */
    public void rememberPrevOnlyPopular() {
        synchronized (currentFilter) {
            if (prevOnlyPopular == null) {
                prevOnlyPopular = onlyPopular;
                logger.log("mPrevOnlyPopular <- " + prevOnlyPopular);
            }
        }
    }

    /**
     * Called from the filter's publishResults. A null current accepts any result. Example: typing
     * "ca" then "can" quickly; if the "ca" run finishes last, it is no longer current and is
     * ignored.
     */
    public void onFilterResult(CameraVendorFilter filter, FilterParams params, List<Object> fItems) {
        synchronized (currentFilter) {
            CameraVendorFilter current = currentFilter.get();
            if (current != null && filter != current) {
                logger.log("Ignoring filter result...");
                return;
            }

            FilterAction action = filter.getAction();
            if (action != null) {
                switch (action) {
                    case RESTORE_PREV_ONLY_POPULAR:
                        // Applied once and then cleared, so a later restore result has nothing
                        // left to apply.
                        if (prevOnlyPopular != null) {
                            view.applyOnlyPopular(prevOnlyPopular, true);
                            prevOnlyPopular = null;
                        }
                        break;
                    case RELAYOUT_FOR_ALL:
                        view.relayoutForAll();
                        break;
                }
            }
            // A null result list is replaced by an empty one, so the view always receives a list.
            view.showItems(fItems == null ? new ArrayList<Object>() : fItems, params);
        }
    }

    public void clearOnlyPopular() {
        synchronized (currentFilter) {
            onlyPopular = false;
        }
    }

    public void clearFilterText() {
        synchronized (currentFilter) {
            filterText = null;
        }
    }

    /**
     * Drops the vendor selection and runs a filter tagged RESTORE_PREV_ONLY_POPULAR; the
     * remembered flag reaches the view only when that run's result is accepted.
     */
    public void restorePrevOnlyPopular() {
        synchronized (currentFilter) {
            selectedVendor = null;
            CameraVendorFilter filter = createFilter(FilterAction.RESTORE_PREV_ONLY_POPULAR);
            runFilter(filter);
        }
    }

    /**
     * Same first-value-wins rule as rememberPrevOnlyPopular, cleared only by reset; the value
     * travels into each FilterParams as beforeSearchPopular.
     */
    public void rememberOnlyPopularBeforeSearch(boolean onlyPopular) {
        synchronized (currentFilter) {
            if (beforeSearchPopular == null) {
                beforeSearchPopular = onlyPopular;
                logger.log(onlyPopular + " -> mWasBeforeSearchPopular");
            }
        }
    }

    /**
     * Selecting a vendor also turns popular-only off, so the run draws from the full vendor list.
     */
    public void selectVendor(CameraVendor vendor) {
        synchronized (currentFilter) {
            onlyPopular = false;
            selectedVendor = vendor;
            applyCurrentFilter();
        }
    }

    public void setOnlyPopular(boolean value) {
        synchronized (currentFilter) {
            onlyPopular = value;
            applyCurrentFilter();
        }
    }
}
