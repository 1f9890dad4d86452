package com.zentarix.client.utility.kt

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v5.Camera

/**
 * Func checks that the @see [Camera.owner]
 * matches with the current ownerId or the ownerId that is passed in the params
 *
 * @param ownerId targer ownerId that we should compare with the [Camera]
 *
 * @return true if the [Camera] param matches with the [Camera.owner] and false otherwise
 */
fun Camera.ownerMatches(ownerId: Long? = getNetworkSdk().accessToken?.ownerId) =
    owner.equals(ownerId?.toString(), true)
