/*
 * Internal, closed set of two scan formats: device model and serial number.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode

internal enum class ScanFormat {

    DeviceModel,

    SerialNumber,
}
