/*
 * Pulls host, port and camera number out of the query string of a local camera URI as soon as the
 * object is built.
 */
package com.zentarix.sdk.network.data.v5

import android.net.Uri

class LocalCameraUri(rawValue: String) : CameraUri(rawValue) {

	private val localUri = Uri.parse(rawValue)

	/**
	 * Each parameter is required: a missing one throws NullPointerException, and non-numeric text
	 * for port or camera throws NumberFormatException; "?host=cam&port=8080&camera=3" gives port
	 * 8080 and cameraId 3.
	 */
	val host: String = localUri.getQueryParameter("host")!!

	val port: Int = localUri.getQueryParameter("port")!!.toInt()

	val cameraId: Int = localUri.getQueryParameter("camera")!!.toInt()

}
