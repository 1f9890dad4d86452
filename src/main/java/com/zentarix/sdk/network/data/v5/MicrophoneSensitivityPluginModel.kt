/*
 * Shared constant that names 20 as the maximum microphone sensitivity.
 */
package com.zentarix.sdk.network.data.v5

object MicrophoneSensitivityPluginModel {

	const val MICROPHONE_SENSITIVITY_MAX_VALUE = 20

}
