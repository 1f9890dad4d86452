package com.zentarix.sdk.network.data.v5.auth

/**
 * A token cloned from another one; parsed by AccessTokenHolderDeserializer.
 */
class AccessTokenHolder(val value: AccessToken)
