/*
 * Decides what happens once a network call completes: hand the result on, refresh the access token
 * and retry once, or retry a limited number of times. onChanged ignores statuses that are not
 * completed and forwards successes. It sorts failures by error type: listed domain errors and HTTP
 * 4xx codes are posted as final, an auth error on a call that needs auth may trigger one token
 * refresh, and other errors are retried while triesLeft is positive. The handler's own flags never
 * change; updated values are passed to networkCall.retry, and final outcomes go out through
 * networkCall.postStatus.
 */
package com.zentarix.sdk.network.networkcall

import com.zentarix.sdk.network.data.error.AlreadyExistsError
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.error.OperationRestrictedError
import com.zentarix.sdk.network.data.error.OtpError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError
import com.zentarix.sdk.network.data.error.SecondAuthFactorRequired
import com.zentarix.sdk.network.data.error.TwoFaError
import com.zentarix.sdk.network.data.error.UsersExistsError
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger

/**
 * triedUpdateAccessToken and triesLeft describe the retry chain this handler belongs to; by
 * default a fresh chain may refresh the token and has the SDK's full retry budget.
 */
internal class NetworkCallHandler<T>(
    private val zentarixNetworkSdk: ZentarixNetworkSdk,
    private val networkCall: NetworkCall<T>,
    private val log: Logger,
    private val triedUpdateAccessToken: Boolean = false,
    private val triesLeft: Int = zentarixNetworkSdk.maxRetriesAllowed,
) : CallStatusListener<T> {

    private fun logCall(s: String) {
        // Prefixes each log line with the call and its URL, so the lines of several concurrent
        // calls can be told apart.
        log.write("$networkCall::${networkCall.request().url()}; $s")
    }

    private fun proceed(status: CallStatus, value: T? = null, error: NetworkError? = null) {
        // Posts to the wrapped networkCall, not to the call argument of onChanged.
        networkCall.postStatus(status, value, error)
    }

    /**
     * Asks the SDK for a fresh access token and retries the call if the refresh worked, otherwise
     * fails with the original auth error.
     */
    private fun updateAccessTokenAndRetry(error: NetworkError) {

        logCall("update access token - after actual request, on auth error")

        // refreshOnly = true; the callback reads only its third argument, whether the refresh
        // succeeded.
        zentarixNetworkSdk.runWithFreshAccessToken(refreshOnly = true, callback = { _, _, refreshed ->
            refreshed
                .let {
                    if (it) {
                        logCall("retry after successful access token refresh")
                        // triedUpdateAccessToken = true keeps a second auth error on the retried
                        // call from refreshing again, while triesLeft is reset to the full budget.
                        networkCall.retry(
                            triedUpdateAccessToken = true,
                            triesLeft = zentarixNetworkSdk.maxRetriesAllowed
                        )
                    } else {
                        logCall("proceed with refresh-status FAILED")
                        // The caller gets the auth error that caused the refresh, not a refresh
                        // error.
                        networkCall.postStatus(CallStatus.FAILED, null, error)
                    }
                }

        })

    }

    override fun onChanged(
        call: NetworkCall<T>?,
        status: CallStatus,
        value: T?,
        error: NetworkError?
    ) {

        // Only a completed status can lead to a post or a retry.
        if (!status.isCompleted())
            return

        when (status) {
            CallStatus.SUCCEEDED -> {
                logCall("proceed with status: $status")
                proceed(status = status, value = value, error = error)
            }
            else -> {

                // Branches are tried in order, so if one of these error types extends another, the
                // earlier branch handles it.
                when (error) {
                    is NotFoundError -> {
                        logCall("proceed with status: FAILED, not found")
                        proceed(status = status, value = value, error = error)
                    }
                    is AlreadyExistsError -> {
                        logCall("proceed with status: FAILED, already exists")
                        proceed(status = status, value = value, error = error)
                    }
                    is PasswordVulnerabilityError -> {
                        logCall("proceed with status: FAILED, bad password")
                        proceed(status = status, value = value, error = error)
                    }
                    is OperationRestrictedError -> {
                        logCall("proceed with status: FAILED, operation restricted")
                        proceed(status = status, value = value, error = error)
                    }
                    is UsersExistsError -> {
                        logCall("proceed with status: FAILED, user already exists")
                        proceed(status = status, value = value, error = error)
                    }
                    is OtpError -> {
                        logCall("otp call fail")
                        proceed(status = status, value = value, error = error)
                    }
                    is SecondAuthFactorRequired -> {
                        logCall("2fa required")
                        proceed(status = status, value = value, error = error)
                    }
                    is TwoFaError -> {
                        logCall("2fa error")
                        proceed(status = status, value = value, error = error)
                    }
                    is AuthError -> {
                        when {
                            // A deactivated account is final; no refresh is tried.
                            error.isAccountDeactivated -> {
                                logCall("account deactivated, ot token revoked")
                                proceed(status = status, value = value, error = error)
                            }
                            // "!= true" also treats a null call as not needing auth, so such
                            // errors end the call without a refresh.
                            call?.isAuthRequired != true -> {
                                logCall("proceed with status: FAILED, !!auth request on non-auth request")
                                proceed(status = status, value = value, error = error)
                            }
                            else -> {
                                when {
                                    // This only reports the unexpected auth error; control still
                                    // falls through to the refresh decision below.
                                    zentarixNetworkSdk.updateAccessTokenBeforeRequest -> {
                                        logCall("unexpected access token update: by fact, BeforeRequest=true")
                                        call?.postUnexpectedAccessTokenUpdate(error)
                                    }
                                }
                                when {
                                    // A refresh is tried at most once per chain. Example: the
                                    // first auth error refreshes and retries with
                                    // triedUpdateAccessToken = true, and a second auth error
                                    // reaches the else branch and fails.
                                    zentarixNetworkSdk.updateAccessTokenOnAuthError
                                            && !triedUpdateAccessToken -> {
                                        logCall("got status: $status, try refresh access token")
                                        logCall("refreshAccessToken authError: $error")
                                        updateAccessTokenAndRetry(error)
                                    }
                                    else -> {
                                        logCall(
                                            "proceed with status: FAILED;" +
                                                    " !!triedUpdateAccessToken=$triedUpdateAccessToken"
                                        )
                                        proceed(status = status, value = value, error = error)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        when {
                            // Client errors are final and not retried. A null error gives a null
                            // httpCode, which is not in the range, so it falls through to the
                            // retry check.
                            error?.httpCode in 400..499 -> {
                                logCall("proceed with status: FAILED, HTTP code is ${error?.httpCode}")
                                proceed(status = status, value = value, error = error)
                            }
                            // Example: a 503 with triesLeft = 2 retries with 1, then with 0, and
                            // the next failure ends the call.
                            triesLeft > 0 -> {
                                logCall("retry after status: $status, triesLeft: $triesLeft")
                                networkCall.retry(
                                    triedUpdateAccessToken = triedUpdateAccessToken,
                                    triesLeft = triesLeft - 1
                                )
                            }
                            else -> {
                                logCall("proceed with status: FAILED, no more triesLeft: $triesLeft")
                                proceed(status = status, value = value, error = error)
                            }
                        }
                    }
                }
            }
        }
    }
}
