/*
 * Wraps an SDK archive record as ArchiveRecord2 and reads time, duration and playback permission
 * from it on each access. The secondary constructor builds the SDK record from plain values, and
 * toJson serialises it through the SDK.
 */
package archive

import com.zentarix.sdk.network.data.v5.ArchiveRecord
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import java.util.Date
import gateway.ArchiveRecord2

data class ArchiveRecordItem(
    private val archiveRecord: ArchiveRecord
) : ArchiveRecord2 {
    override val time: Date
        get() = archiveRecord.startTime
    override val duration: Long
        get() = archiveRecord.duration
    override val isAvailable: Boolean?
        get() = archiveRecord.playbackAllowed

    fun toJson(): String? {
        return ZentarixNetworkSdk.toJson(archiveRecord)
    }

    /**
     * The index is only passed into the SDK record; no property here exposes it.
     */
    constructor(
        startTime: Date,
        duration: Long,
        index: Int,
        playbackAllowed: Boolean
    ) : this(
        ArchiveRecord(
            startTime,
            duration,
            index,
            playbackAllowed
        )
    )

    override fun toString(): String {
        return "ZentarixNetworkArchiveRecord(archiveRecord=$archiveRecord)"
    }
}
