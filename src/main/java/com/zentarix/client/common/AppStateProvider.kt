package com.zentarix.client.common

import androidx.lifecycle.LiveData

/**
 * Kotlin, so that Kotlin implementations can override appStateLiveData as a property.
 */
interface AppStateProvider {

    /**
     * New observers get the current AppState2, then every later change.
     */
    val appStateLiveData: LiveData<AppState2>
}
