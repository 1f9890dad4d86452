/*
 * Trims the text, strips a leading label, and accepts the rest only if all of it matches SERIAL.
 * For example, " s/n: AB-123" gives AB-123, and "SN AB 123" gives null because of its space.
 */
package serial

import com.google.zxing.Result

/**
 * Takes the whole barcode text as the serial number, less an "S/N" or "SN" label in front; text
 * with characters other than letters, digits and dashes is not a serial number.
 */
class SingleItem : SerialNumberDecoder {
    override fun decode(result: Result): String? {
        val text = result.text?.trim() ?: return null
        val serial = LABEL.replace(text, "")
        return serial.takeIf { SERIAL.matches(it) }
    }

    private companion object {
        val LABEL = Regex("^(S/N|SN)[:\\s]*", RegexOption.IGNORE_CASE)
        val SERIAL = Regex("[A-Za-z0-9-]+")
    }
}
