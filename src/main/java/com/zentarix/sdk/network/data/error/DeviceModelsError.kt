/*
 * Sealed family of device-model recognition errors, so a when over them can be exhaustive; both
 * subclasses only tag the case and pass the server's fields on unchanged.
 */
package com.zentarix.sdk.network.data.error

/**
 * Errors of the device-model recognition (the QR code of the add-camera wizard).
 */
sealed class DeviceModelsError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage) {

    class UnrecognizedFormat(httpCode: Int, codeName: String, originMessage: String) :
        DeviceModelsError(httpCode, codeName, originMessage)

    class UnsupportedDevice(httpCode: Int, codeName: String, originMessage: String) :
        DeviceModelsError(httpCode, codeName, originMessage)
}
