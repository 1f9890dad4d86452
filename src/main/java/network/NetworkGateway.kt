/*
 * Serves the timeline from one SDK instance and the given logger: it checks availability, builds
 * archive calls through ArchiveRecordsCall and makes records as ArchiveRecordItem.
 */
package network

import archive.ArchiveRecordItem
import archive.ArchiveRecordsCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import gateway.ArchiveRecord2
import gateway.ArchiveRequest
import gateway.Gateway
import logging.Logger
import java.util.Date

/**
 * The timeline's [Gateway] over the SDK's API 5 service.
 */
class NetworkGateway(
    private val sdk: ZentarixNetworkSdk,
    override val logger: Logger
) : Gateway {

    /**
     * Read anew on each access; it is true only with an access token and a non-null API 5 service.
     */
    override val isAvailable: Boolean
        get() = sdk.hasAccessToken() && sdk.getApi5Service() != null

    /**
     * checkNotNull throws IllegalStateException with this message when ArchiveRecordsCall.create
     * returns null.
     */
    override fun requestArchive(cameraId: String, from: Date, to: Date): ArchiveRequest<List<ArchiveRecord2>> =
        checkNotNull(ArchiveRecordsCall.create(sdk, cameraId, from, to)) { "API 5 Service is null." }

    override fun createRecord(start: Date, duration: Long, index: Int, available: Boolean): ArchiveRecord2 =
        ArchiveRecordItem(start, duration, index, available)
}
