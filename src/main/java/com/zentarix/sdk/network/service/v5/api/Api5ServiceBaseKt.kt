/*
 * Declares a private endpoint constant under an explicit JVM facade class name.
 */
@file:JvmName("Api5ServiceBaseKt")

package com.zentarix.sdk.network.service.v5.api

/**
 * Matches the plugin INVOKE path in the Api5ServiceBase annotations.
 */
private const val pluginInvokePath = "/cameras/{cameraId}/plugins?op=INVOKE"
