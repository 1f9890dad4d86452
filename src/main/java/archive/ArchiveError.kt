/*
 * Adapts an optional SDK network error to the archive request error interface; with no error, code
 * falls back to 500 and details and message are null.
 */
package archive

import com.zentarix.sdk.network.data.error.NetworkError
import gateway.ArchiveRequest

data class ArchiveError(private val error: NetworkError?) : ArchiveRequest.RequestError {
    override val details: String?
        get() = error?.originMessage
    override val code: Int
        get() = error?.httpCode ?: 500
    override val message: String?
        get() = error?.codeName

    override fun toString(): String {
        return "ZentarixNetworkError(error=$error)"
    }
}
