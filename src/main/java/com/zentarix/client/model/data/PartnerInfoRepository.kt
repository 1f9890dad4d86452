/*
 * Publishes partner info as async live data; requestPartnerInfoUpdate asks for a reload.
 */
package com.zentarix.client.model.data

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v4.PartnerInfo

/** The partner (branding) info of the signed-in user. */
interface PartnerInfoRepository {
    val partnerInfoLiveData: AsyncLiveData<PartnerInfo>

    fun requestPartnerInfoUpdate()
}
