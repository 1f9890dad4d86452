/*
 * Visitor that the filter feeds each vendor and then each of its models, in order.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import com.zentarix.sdk.network.data.v4.CameraVendor;
import models.VendorModelBrief;

public interface ResultCollector {
    void onModel(VendorModelBrief brief);

    void onVendor(CameraVendor vendor);
}
