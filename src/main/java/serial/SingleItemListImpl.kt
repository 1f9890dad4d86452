/*
 * Composite decoder: list order sets the priority, and an empty list always gives null.
 */
package serial

import com.google.zxing.Result

/**
 * Asks each decoder in turn and gives the first serial number found.
 */
class SingleItemListImpl(private val decoders: List<SerialNumberDecoder>) : SerialNumberDecoder {
    override fun decode(result: Result): String? = decoders.firstNotNullOfOrNull { it.decode(result) }
}
