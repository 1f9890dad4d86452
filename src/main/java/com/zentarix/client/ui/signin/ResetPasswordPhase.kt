/*
 * Describes the reset-password screen as the address typed so far plus a phase that moves from
 * input to loading, then to sent or to error.
 */
package com.zentarix.client.ui.signin

/**
 * Where the password reset request stands.
 */
sealed class ResetPasswordPhase {
    /** The e-mail address is being entered. */
    object Input : ResetPasswordPhase()

    /** The reset request is running. */
    object Loading : ResetPasswordPhase()

    /** The new password was sent to the address. */
    object Sent : ResetPasswordPhase()

    /** The address was rejected or the request failed; message tells why. */
    data class Error(val message: String) : ResetPasswordPhase()
}

/**
 * The whole value sits in one state flow, so every change makes a copy that has one field
 * replaced.
 */
data class ResetPasswordState(
    val email: String,
    val phase: ResetPasswordPhase,
)
