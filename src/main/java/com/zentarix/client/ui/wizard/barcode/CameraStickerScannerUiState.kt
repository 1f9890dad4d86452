/*
 * Describes the sticker scanner screen as one of two states. Before camera use is settled it is an
 * onboarding step; after that it is live scanning with a loading flag and at most one pending
 * error.
 */
package com.zentarix.client.ui.wizard.barcode

import com.zentarix.client.ui.wizard.onboarding.OnboardingStep

/** What the sticker scanner shows: the onboarding before the camera may be used, or the scanner. */
sealed interface CameraStickerScannerUiState {

    /** [permission] tells whether the camera may already be used. */
    data class Onboarding(val step: OnboardingStep, val permission: Boolean) : CameraStickerScannerUiState

    /** [error] is shown once, then cleared through onErrorShown. */
    data class Scanning(val isLoading: Boolean = false, val error: ScanError? = null) : CameraStickerScannerUiState
}

/** Why a scan gave nothing to go on with. */
sealed interface ScanError {
    /** The code was read but holds no camera id. */
    object InvalidFormat : ScanError

    /**
     * An error text passed on unchanged from the scanner view.
     */
    data class Message(val value: String) : ScanError
}
