/*
 * Requests a camera's archive records for a time range through the SDK's API 5 service and
 * delivers them to a gateway callback as ArchiveRecord2 items. The network call is built once at
 * construction, and create returns null when no call could be built. enqueue turns the SDK status
 * callbacks into a single onSuccess or onFailure call.
 */
package archive

import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import java.util.Date
import gateway.ArchiveRecord2
import gateway.ArchiveRequest

class ArchiveRecordsCall private constructor(
    sdk: ZentarixNetworkSdk,
    cameraId: String,
    from: Date,
    to: Date,
) : ArchiveRequest<List<ArchiveRecord2>> {

    /**
     * Null when sdk.api5Service is null or returns null; create checks this.
     */
    private val call: NetworkCall<ArchiveRecordsList>? =
        sdk.api5Service?.getArchiveRecords(cameraId, from, to)

    companion object {
        fun create(zentarixNetworkSdk: ZentarixNetworkSdk, cameraId: String, from: Date, to: Date) =
            ArchiveRecordsCall(zentarixNetworkSdk, cameraId, from, to).takeIf {
                it.call != null
            }
    }

    override fun enqueue(innerCallback: ArchiveRequest.Callback<List<ArchiveRecord2>>) {
        // Reports a wrapped NullPointerException as a failure instead of throwing.
        if (call == null) {
            innerCallback.onFailure(
                this,
                ArchiveError(ExceptionError(NullPointerException("API 5 Service is null.")))
            )
            return
        }
        call.enqueue(object : CallStatusListener<ArchiveRecordsList> {
            override fun onChanged(
                networkCall: NetworkCall<ArchiveRecordsList>?,
                status: CallStatusListener.CallStatus,
                list: ArchiveRecordsList?,
                e: NetworkError?
            ) {
                // Statuses other than SUCCEEDED and FAILED are ignored, so the callback is not
                // invoked for them.
                when (status) {
                    CallStatusListener.CallStatus.SUCCEEDED -> {
                        // A success without a list or records is reported as a failure with
                        // ArchiveError(null), which means code 500.
                        list?.records?.map(::ArchiveRecordItem)
                            ?.let { innerCallback.onSuccess(this@ArchiveRecordsCall, it) }
                            ?: innerCallback.onFailure(
                                this@ArchiveRecordsCall,
                                ArchiveError(null)
                            )
                    }
                    CallStatusListener.CallStatus.FAILED -> {
                        innerCallback.onFailure(this@ArchiveRecordsCall, ArchiveError(e))
                    }
                    else -> {}
                }
            }
        })
    }

}
