/*
 * Reacts to access-token call status changes. When a call succeeds and the network SDK reports
 * holding a token, it records the change with the FCM events tracker and schedules push
 * subscription work through the worker.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import app.fcm.FcmEventsTracker

class AccessTokenChangeListener(
    private val fcmEventsTracker: FcmEventsTracker,
    private val applicationContext: Context
) : CallStatusListener<AccessToken> {
    override fun onChanged(
        call: NetworkCall<AccessToken>?,
        status: CallStatusListener.CallStatus,
        token: AccessToken?,
        error: NetworkError?
    ) {
        // Any other status is ignored, so only successful calls can lead to a subscription.
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            if (getNetworkSdk().hasAccessToken()) {
                fcmEventsTracker.trackAccessTokenChanged("App.onAccessTokenChanged()")
                FcmSubscriptionWorker.scheduleSubscription(applicationContext, fcmEventsTracker)
            }
        }
    }
}
