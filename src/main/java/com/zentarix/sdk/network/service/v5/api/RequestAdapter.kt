/*
 * Declares one hook that maps an OkHttp Request to the Request actually used.
 */
package com.zentarix.sdk.network.service.v5.api

import okhttp3.Request

/**
 * Turns a request into the one that is sent; Api5Service also uses it on requests that never go
 * through OkHttp, such as the archive stream URL.
 */
internal interface RequestAdapter {
    fun adapt(request: Request): Request
}
