package com.zentarix.client.ui.wizard.data

import android.os.Parcelable

/**
 * E.g.: QR-CODE, MAC-Address manual, Serial Number
 */
sealed interface CameraConnectionType : Parcelable
