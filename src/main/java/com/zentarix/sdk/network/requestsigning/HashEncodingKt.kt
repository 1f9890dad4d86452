/*
 * Encodes bytes and ints as lowercase hex and computes SHA-1 and HMAC-SHA1 hex digests of UTF-8
 * strings.
 */
package com.zentarix.sdk.network.requestsigning

import java.io.IOException
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@Throws(IOException::class)
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }

@Throws(IOException::class)
fun Int.toHexString(): String =
    ByteArray(4) { i -> ((this shr ((3 - i) * 8)) and 0xff).toByte() }.toHexString()

private fun String.stringToByteArray(): ByteArray = this.toByteArray(charset = Charsets.UTF_8)

fun sha1(data: String): String =
    MessageDigest.getInstance("SHA-1").run {
        val bytes = data.stringToByteArray()
        update(bytes, 0, bytes.size)
        digest()
    }.toHexString()

fun hmacSha1(data: String, key: String): String =
    Mac.getInstance("HmacSHA1").run {
        // The key string's UTF-8 bytes are the HMAC key.
        init(SecretKeySpec(key.stringToByteArray(), /*algorithm*/"HmacSHA1"))
        doFinal(data.stringToByteArray())
    }.toHexString()
