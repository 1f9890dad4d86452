@file:JvmName("DeviceModelMappingKt")

package com.zentarix.client.ui

import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.data.v5.DeviceModel

/**
 * The vendor and model the wizard goes on with after a code was recognised. The recognition answer
 * names only the model, so vendor and model both carry that name and no attachment method.
 */
fun DeviceModel.toVendorAndModel(): Pair<CameraVendor, CameraModel> {
    val modelName = name.orEmpty()
    val vendor = CameraVendor(modelName, modelName, false, null, null, null)
    return vendor to CameraModel(modelName, modelName, modelName, false, emptyList(), emptyList(), null, false)
}
