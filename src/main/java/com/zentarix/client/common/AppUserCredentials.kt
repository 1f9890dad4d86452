/*
 * Wraps a single nullable access token in a value-equal data class.
 */
package com.zentarix.client.common

import com.zentarix.sdk.network.data.v5.auth.AccessToken

data class AppUserCredentials(val accessToken: AccessToken?)
