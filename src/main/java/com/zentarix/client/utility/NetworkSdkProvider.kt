/*
 * Builds a new ZentarixNetworkSdk from cached user data, carrying the access token and listeners
 * over from any previous instance. configure publishes the cached cloud and takes the API and
 * media hosts from it or from the build's default URL map. It gives every URL a scheme and only
 * then constructs the SDK. The token and global call listeners are unsubscribed from the old SDK
 * first and subscribed to the new one, so a repeated call does not leave them attached to both.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.model.data.CloudInfoRepository
import com.extcam.cameraviewer.R
import com.zentarix.client.BuildConfig
import com.zentarix.client.common.AppUserCredentials
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.model.LogoutObserver
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.HttpLogLevel
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import app.device.AppStateHolder
import logging.Logger
import org.koin.core.component.KoinComponent
import java.io.File

class NetworkSdkProvider(
    private val cloudInfoHolder: AppStateHolder<CloudInfo>,
    private val userDataCache: UserDataCache,
    private val applicationContext: Context,
    private val onAccessTokenCallback: CallStatusListener<AccessToken>,
    private val globalCallListener: LogoutObserver,
    private val cloudInfoRepository: CloudInfoRepository,
    private val clientInfo: ClientInfo,
    private val logger: Logger,
    private val verboseLogging: Boolean,
) : NetworkSdkConfigurer, KoinComponent {

    override fun configure(sdk: ZentarixNetworkSdk?, initVlcPlayer: Boolean): ZentarixNetworkSdk {
        // Publishes whatever is cached, including null when no cloud is stored.
        cloudInfoHolder.publish(userDataCache.cloudInfo)

        val credentials: AppUserCredentials? = userDataCache.credentials
        logger.log("Init for user: ${userDataCache.login}")

        val httpLogLevel = HttpLogLevel.NONE
        @Suppress("UNCHECKED_CAST")
        val defaultBaseUrls: Map<String, String> = BuildConfig.ZENTARIX_BASE_URL as Map<String, String>
        val releaseRegistryUrl: String = defaultBaseUrls["customerClouds"] as String
        var cloudInfo: CloudInfo? = userDataCache.cloudInfo
        val apisHost: String
        val mediaHost: String
        if (cloudInfo != null) {
            apisHost = cloudInfo.api4Host.trim { it <= ' ' }
            // The media host falls back to the API v4 host when the cloud has none.
            mediaHost = (cloudInfo.mediaHost ?: cloudInfo.api4Host).trim { it <= ' ' }
        } else {
            // The default map must contain the api and streaming keys; a missing key makes the
            // non-null String cast throw.
            apisHost = defaultBaseUrls["api"] as String
            mediaHost = defaultBaseUrls["streaming"] as String
            @Suppress("UNCHECKED_CAST")
            val cloudsInfo: List<CloudInfo>? = cloudInfoRepository.cloudInfoLiveData.getLiveData().getValue() as List<CloudInfo>?
            // Without a cached cloud, the default cloud supplies the API v5 host
            cloudInfo = cloudsInfo?.firstOrNull {
                it.id == "default"
            }
        }

        // Failures while detaching from the old SDK are ignored, so a new instance is still built.
        try {
            sdk?.run {
                unsubscribe(onAccessTokenCallback)
                globalCallObservable.unsubscribe(globalCallListener)
            }
        } catch (_: Exception) {
        }

        // The old SDK's token takes precedence over the cached credentials, so a token held by the
        // running SDK survives reconfiguration.
        val accessToken = sdk?.accessToken ?: credentials?.accessToken
        val normalizedApisHost = normalizeUrl(apisHost)
        val normalizedMediaHost = normalizeUrl(mediaHost)
        val normalizedReleaseRegistryUrl = normalizeUrl(releaseRegistryUrl)

        // With no cached cloud and no cloud whose id is default, the API v5 host is null and is
        // passed on as null.
        val api5Host = cloudInfo?.api5Host
        val normalizedApi5Host = api5Host?.let {
            normalizeUrl(it)
        }

        // Create SDK instance
        val versionName = applicationContext.resources.getString(R.string.versionName)
        return ZentarixNetworkSdk(
            accessToken,
            normalizedApisHost,
            normalizedMediaHost,
            normalizedReleaseRegistryUrl,
            normalizedApi5Host,
            "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET",
            versionName,
            clientInfo,
            300000,
            true,
            true,
            3,
            true,
            logger,
            sdk,
            true,
            File(applicationContext.applicationInfo.dataDir),
            httpLogLevel,
            verboseLogging,
        ).also { createdSdk ->
            logger.log("EXPRD credentials from cache: [hidden]")
            // The VLC player SDK is initialised only when requested, after the network SDK has
            // been created.
            if (initVlcPlayer) {
                ZentarixVlcPlayerSdk.init(applicationContext)
            }
            createdSdk.subscribe(onAccessTokenCallback)
            createdSdk.globalCallObservable.subscribe(globalCallListener)
        }
    }

    private companion object {
        /**
         * Trims characters up to and including space, keeps an existing http or https prefix as is
         * and otherwise prepends https, so a bare host becomes an https URL.
         */
        private fun normalizeUrl(url: String): String {
            val normalizedUrl = url.trim { it <= ' ' }
            return if (normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://")) {
                normalizedUrl
            } else {
                "https://$normalizedUrl"
            }
        }
    }
}
