/*
 * Contract between the banner's UI and its logic: whether to show the banner, dismissal, and a
 * suspending send that returns the login it used.
 */
package settings

import kotlinx.coroutines.flow.Flow

/** The banner asking the user to confirm the e-mail address. */
interface EmailConfirmationBannerUseCase {
    fun bannerIsNeedToDisplayStateFlow(): Flow<Boolean>

    fun onDisclaimerDismiss()

    /** Sends the confirmation message; the result names the address it went to. */
    suspend fun sendEmailConfirmationMessage(): SendResult

    data class SendResult(val login: String)
}
