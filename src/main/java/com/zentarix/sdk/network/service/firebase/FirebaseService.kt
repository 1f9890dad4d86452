/*
 * Sends push messages to the FCM send endpoint through its own Retrofit client. The constructor
 * builds an OkHttp client with the SDK's logging interceptor and timeouts, plus Stetho when
 * enabled. It then builds a Retrofit instance on the FCM host with the SDK's call adapter and
 * converters, and creates FirebaseServiceBase from it. Each public send method wraps or forwards a
 * message to the matching FirebaseServiceBase call. It also adds the stored key as an
 * Authorization header of the form "key=<authKey>", and returns the resulting Call.
 */
package com.zentarix.sdk.network.service.firebase

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.zentarix.sdk.network.data.v5.firebase.FirebaseDoorbellCallingMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseMessage
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class FirebaseService internal constructor(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    private val authKey: String
) {

    private val base: FirebaseServiceBase

    init {
        val builder = OkHttpClient().newBuilder().run {
            addInterceptor(zentarixNetworkSdk.logInterceptor)

            // TIMEOUT_INFO pairs an amount with a unit, and the same value sets both the connect
            // and read timeouts. The write timeout stays at OkHttp's default.
            val timeoutValue = ZentarixNetworkSdk.TIMEOUT_INFO.first.toLong()
            val unit = ZentarixNetworkSdk.TIMEOUT_INFO.second
            connectTimeout(timeoutValue, unit)
            readTimeout(timeoutValue, unit)
        }

        // Stetho is added as a network interceptor, so it sees each request after application
        // interceptors such as logging have run.
        if (zentarixNetworkSdk.addStethoInterceptor) {
            builder.addNetworkInterceptor(StethoInterceptor())
        }

        val client = builder.build()

        val retrofitBuilder = Retrofit.Builder().run {
            this.client(client)
            baseUrl("https://fcm.googleapis.com")
            addCallAdapterFactory(zentarixNetworkSdk.networkCallAdapterFactory)
            // Retrofit tries converter factories in registration order. The scalars converter
            // therefore handles String and primitive bodies before the SDK's general converter
            // sees them.
            addConverterFactory(ScalarsConverterFactory.create())
            addConverterFactory(zentarixNetworkSdk.converterFactory)
        }

        base = retrofitBuilder.build().create(FirebaseServiceBase::class.java)
    }

    /**
     * Sends a FirebaseMessage built from only the target `to`.
     */
    fun sendSampleMessage(
        to: String,
    ): Call<ResponseBody> {
        return sendMessage(
            FirebaseMessage(
                to
            )
        )
    }

    fun sendMessage(
        message: FirebaseMessage,
    ): Call<ResponseBody> {
        return base.sendMessage(
            message,
            "key=$authKey"
        )
    }

    /**
     * The message constructor takes camerId before serverId, the reverse of this method's
     * parameter order.
     */
    fun sendDoorbellCallMessage(
        to: String,
        serverId: String,
        camerId: Int
    ): Call<ResponseBody> {
        return sendDoorbellMessage(
            FirebaseDoorbellCallingMessage(
                to,
                camerId,
                serverId,
            ),
        )
    }

    fun sendDoorbellMessage(
        message: FirebaseDoorbellCallingMessage,
    ): Call<ResponseBody> {
        return base.sendDoorbellCallMessage(
            message,
            "key=$authKey"
        )
    }

    fun sendFaceMessage(
        message: FirebaseFaceMessage,
    ): Call<ResponseBody> {
        return base.sendFaceMessage(
            message,
            "key=$authKey"
        )
    }
}
