/*
 * Holds the inputs of one filter run, built by the presenter and read by the filter and the view.
 * Every field except the highlight pattern is final; the filter sets the pattern when it publishes
 * its results.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import com.zentarix.sdk.network.data.v4.CameraVendor;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public class FilterParams {
    private final boolean onlyPopular;
    private final CameraVendor vendor;
    private final Boolean beforeSearchPopular;
    private final String request;
    private Pattern pattern;

    public FilterParams(boolean onlyPopular, CameraVendor vendor, Boolean beforeSearchPopular, CharSequence request) {
        this.onlyPopular = onlyPopular;
        this.vendor = vendor;
        this.beforeSearchPopular = beforeSearchPopular;
        // Copied to a String, so later changes to a mutable CharSequence do not reach the
        // snapshot.
        this.request = request == null ? null : request.toString();
    }

    public FilterParams(boolean onlyPopular) {
        this(onlyPopular, null, null, null);
    }

    public Boolean getBeforeSearchPopular() {
        return beforeSearchPopular;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getRequest() {
        return request;
    }

    public CameraVendor getVendor() {
        return vendor;
    }

    /**
     * False for a null, empty or whitespace-only request.
     */
    public boolean hasRequest() {
        return request != null && !StringsKt.isBlank(request);
    }

    public boolean isOnlyPopular() {
        return onlyPopular;
    }

    /**
     * True when no vendor is selected.
     */
    public boolean isAllVendors() {
        return vendor == null;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }
}
