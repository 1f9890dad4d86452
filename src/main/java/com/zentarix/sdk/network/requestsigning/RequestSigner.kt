/*
 * Signs OkHttp requests. It appends a cseq query parameter made of a per-instance session string
 * and a monotonic tick, then hashes the method, path, encoded query and body. It appends the
 * secretSinger output for that hash as cs.
 */
package com.zentarix.sdk.network.requestsigning

import com.zentarix.sdk.network.utils.genAlphaNumericString
import com.zentarix.sdk.network.utils.path
import com.zentarix.sdk.network.utils.string
import com.zentarix.sdk.network.utils.withEncodedParamAdded
import okhttp3.HttpUrl
import okhttp3.Request

class RequestSigner(
    private val secretSinger: (String) -> String
) {
    /**
     * Fixed for the life of this signer, so the cseq values of one instance share a prefix and
     * differ only by tick.
     */
    private val session = genAlphaNumericString(8)

    private fun getSequencedRequestHash(request: Request, url: HttpUrl): String {
        // The URL passed in already carries cseq, so the hash covers it; the body counts as empty
        // when absent.
        val requestData = listOf(
            request.method(),
            url.path(),
            url.encodedQuery(),
            request.body()?.string() ?: ""
        )
        return sha1(requestData.joinToString(":"))
    }

    private fun getSequencedUrl(request: Request): HttpUrl {
        val cseq = "$session:${monotonicTick()}"
        return request.url().withEncodedParamAdded("cseq", cseq)
    }

    fun signRequest(request: Request): Request {
        // cseq must be added before hashing so it is signed; cs is added afterwards and is not
        // part of the hash.
        val url: HttpUrl = getSequencedUrl(request)
        val hash = getSequencedRequestHash(request, url)
        val signedUrl = url.withEncodedParamAdded("cs", secretSinger(hash))
        return request
            .newBuilder()
            .url(signedUrl)
            .build()
    }
}
