/*
 * Pairs a vendor with a model for one list row and orders briefs by model name alone.
 */
package models;

import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;

import app.text.NaturalOrder;

/**
 * A camera model together with its vendor, as one row of the camera choose list. Briefs sort by
 * model name in natural order ("C2" before "C10").
 */
public final class VendorModelBrief implements Comparable<VendorModelBrief> {

    private final CameraVendor vendor;
    private final CameraModel model;

    public VendorModelBrief(CameraVendor vendor, CameraModel model) {
        this.vendor = vendor;
        this.model = model;
    }

    public CameraVendor getVendor() {
        return vendor;
    }

    public CameraModel getModel() {
        return model;
    }

    @Override
    public int compareTo(VendorModelBrief other) {
        // The vendor plays no part here, so briefs from different vendors whose models share a
        // name compare as 0.
        return NaturalOrder.compareNatural(model.getName(), other.model.getName());
    }
}
