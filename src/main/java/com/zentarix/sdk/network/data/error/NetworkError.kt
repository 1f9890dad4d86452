/*
 * Converts failed HTTP responses into typed NetworkError exceptions. fromErrorBody parses the body
 * as JSON, returns JsonMalformedError on a syntax failure, and otherwise passes
 * ApiBaseError.fromJson's result to fromBaseError. fromBaseError picks a subclass by the error's
 * runtime type: the auth flag first, then v5 string codes looked up in one table, then v4 errors
 * looked up by HTTP status before numeric code, with GenericError when nothing matches. The
 * toString reference built from class name, status and code is what the user-facing message shows.
 */
package com.zentarix.sdk.network.data.error

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.zentarix.sdk.network.data.common.ApiBaseError
import com.zentarix.sdk.network.data.v5.Api5Error
import com.zentarix.sdk.network.data.v5.auth.Api5AuthError
import com.zentarix.sdk.network.service.v4.Api4Error

public abstract class NetworkError : Exception() {

    public abstract val httpCode: Int

    public abstract val codeName: String

    public abstract val originMessage: String

    /**
     * Uses the runtime subclass name, so each concrete error reports its own domain; the fallback
     * covers classes whose simpleName is null, such as anonymous ones.
     */
    public val domain: String
        get() = this::class.simpleName ?: "NetworkError"

    /**
     * originMessage is never included here; the user only sees the dotted reference from toString.
     */
    override val message: String
        get() = "An error occurred (ref: $this). " +
            "If the problem persists, contact to support or try again later."

    override fun toString(): String {
        // The three parts are joined with dots, so an AuthError with status 401 starts with
        // "AuthError.401." followed by its codeName.
        return "$domain.$httpCode.$codeName"
    }

    companion object {
        private const val ERROR_REASON_FOR_LOGIN_LIMIT_EXCEED = "TOO_MANY_LOG_IN_ATTEMPTS"

        // Base for error codes raised before a request is made
        private const val PRE_CALL_ERROR_BASE = -1000

        /**
         * Negative, so it sits outside the range of HTTP status codes and marks a failure that
         * happened before any request.
         */
        const val UNINITIALISED_SERVICE_ERROR = PRE_CALL_ERROR_BASE

        /**
         * Keys are v5 string codes matched exactly, case included; some entries map two spellings
         * to the same constructor.
         */
        private val errorCodeToError = mapOf<String, (Int, String, String) -> NetworkError>(
            "OPERATION_RESTRICTED" to ::OperationRestrictedError,
            "SIGN_UP_REQUIRED" to ::SignUpRequiredOtpError,
            "SIGNUP_REQUIRED" to ::SignUpRequiredOtpError,
            "USER_NOT_FOUND" to ::UserNotFoundError,
            "OTP_MISMATCH" to ::WrongOtpError,
            "PROVIDER_ERROR" to ::ProviderOtpError,
            "USER_EXISTS" to ::UsersExistsError,
            "FEATURE_NOT_SUPPORTED" to ::FeatureNotSupportedError,
            "INACTIVE_SERVICE" to ::InactiveServiceError,
            "GRANTEE_LIMIT_EXCEEDED" to ::LimitExceededError,
            "LIMIT_EXCEEDED" to ::LimitExceededError,
            "OTP_LOCKED" to ::OtpLockedError,
            "SAME_ACCOUNT" to ::RecursiveGrantingError,
            "EMPTY_INTERVAL" to ::EmptyIntervalError,
            "RECORD_ALREADY_EXISTS" to ::RecordAlreadyExistsError,
            "RECORD_QUOTA_EXHAUSTED" to ::RecordQuotaExhausted,
            "CHALLENGE_NOT_FOUND" to TwoFaError::ChallengeNotFoundError,
            "CHALLENGE_EXPIRED" to TwoFaError::ChallengeExpiredError,
            "TWO_FACTOR_METHOD_NOT_FOUND" to TwoFaError::TwoFactorNotFound,
            "TOO_FREQUENT" to TwoFaError::TooFrequentCodeRequest,
            "TWO_FACTOR_METHOD_NOT_SELECTED" to TwoFaError::TwoFactorMethodNotSelected,
            "INVALID_CODE" to TwoFaError::InvalidCode,
            "NO_ATTEMPTS_LEFT" to TwoFaError::NoAttemptsLeft,
            "UNRECOGNIZED_FORMAT" to DeviceModelsError::UnrecognizedFormat,
            "UNSUPPORTED_DEVICE" to DeviceModelsError::UnsupportedDevice,
            "VULNERABLE_PASSWORD" to ::PasswordVulnerabilityError,
            "MALFORMED_SCHEDULE" to ::MalformedScheduleError,
            // A bad request about the phone number is reported as a wrong phone number error
            "BAD_REQUEST" to { code: Int, errorCode: String, message: String ->
                if (message.contains("Invalid mobile number:")) {
                    // The substring test is case-sensitive; any other BAD_REQUEST falls through to
                    // GenericError.
                    WrongPhoneNumberOtpError(code, errorCode, message)
                } else {
                    GenericError(code, errorCode, message)
                }
            },
        )

        /**
         * Consulted before codeNumberToError, so a v4 error with status 404 and code number 10005
         * becomes NotFoundError, not AlreadyExistsError.
         */
        private val httpCodeToError = mapOf<Int, (Int, String, String) -> NetworkError>(
            403 to ::AccessDeniedError,
            404 to ::NotFoundError,
            401 to ::AuthError,
        )

        private val codeNumberToError = mapOf<Int, (Int, String, String) -> NetworkError>(
            10004 to ::NotFoundError,
            10005 to ::AlreadyExistsError,
            10008 to ::RecursiveGrantingError,
            20001 to ::OperationRestrictedError,
            20003 to ::LimitExceededError,
            10020 to ::InactiveServiceError,
        )

        /**
         * Branch order matters: isAuthError is checked before any type test, so an Api5AuthError
         * flagged as auth becomes AuthError even when its reason is the login limit.
         */
        internal fun fromBaseError(httpCode: Int, baseError: ApiBaseError): NetworkError {
            val code = baseError.code
            // A missing message becomes "unknown", so subclasses always receive a non-null string.
            val message = baseError.message ?: "unknown"
            return when {
                baseError.isAuthError -> AuthError(httpCode, code, message)
                baseError is Api5AuthError -> {
                    if (baseError.reason == ERROR_REASON_FOR_LOGIN_LIMIT_EXCEED) {
                        // A missing retryIn is passed as 0.0.
                        TwoFaError.TooManyLoginAttemptsError(
                            httpCode,
                            code,
                            message,
                            baseError.retryIn ?: 0.0,
                        )
                    } else {
                        AuthError(httpCode, code, message)
                    }
                }
                baseError is Api5Error -> errorCodeToError[code]?.invoke(httpCode, code, message) ?: GenericError(
                    httpCode,
                    code,
                    message,
                )
                baseError is Api4Error -> {
                    (httpCodeToError[httpCode] ?: codeNumberToError[baseError.codeNumber])
                        ?.invoke(httpCode, code, message) ?: GenericError(httpCode, code, message)
                }
                else -> GenericError(httpCode, code, message)
            }
        }

        internal fun fromErrorBody(jsonString: String, httpCode: Int): NetworkError {
            // Only JsonSyntaxException is caught here; the raw body is kept in JsonMalformedError
            // so the response text is not lost.
            val jsonObject = try {
                JsonParser().parse(jsonString)
            } catch (exception: JsonSyntaxException) {
                return JsonMalformedError(httpCode, jsonString)
            }
            val baseError = ApiBaseError.fromJson(jsonObject)
            return fromBaseError(httpCode, baseError)
        }
    }
}
