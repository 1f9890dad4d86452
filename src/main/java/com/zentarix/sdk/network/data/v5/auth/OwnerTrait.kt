/*
 * Identifies a token's owner by its type and numeric id, and joins the two into a log tag.
 */
package com.zentarix.sdk.network.data.v5.auth

/**
 * Who a token belongs to.
 */
interface OwnerTrait {
    val ownerType: String
    val ownerId: Long

    /**
     * For logs, e.g. "user:42".
     */
    val ownerTag: String
        get() = "$ownerType:$ownerId"
}
