/*
 * Contract for pulling a serial number out of a scanned code.
 */
package serial

import com.google.zxing.Result

/**
 * Reads a camera serial number out of a scanned barcode; null when the barcode holds none.
 */
interface SerialNumberDecoder {
    fun decode(result: Result): String?
}
