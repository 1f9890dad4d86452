@file:JvmName("DeviceModelMappingKt")

package com.zentarix.client.ui

import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor
import com.zentarix.sdk.network.data.v5.DeviceModel

/** The vendor and model the wizard goes on with after a code was recognised: the ones the answer names. */
fun DeviceModel.toVendorAndModel(): Pair<CameraVendor, CameraModel> = vendor to model
