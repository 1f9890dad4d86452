package archive

import com.zentarix.sdk.network.data.error.NetworkError
import records.ArchiveRequest

/**
 * Also used with a null error when a successful response has no records.
 */
data class ArchiveError(private val error: NetworkError?) : ArchiveRequest.Error {
    override val originMessage: String?
        get() = error?.originMessage
    /**
     * A null error reports 500.
     */
    override val httpCode: Int
        get() = error?.httpCode ?: 500
    override val codeName: String?
        get() = error?.codeName

    override fun toString(): String {
        return "ZentarixNetworkError(error=$error)"
    }
}
