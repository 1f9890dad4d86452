/*
 * Chooses and starts the screen the app shows at app start, after login, for sign-up, for login
 * and after logout, always launching through the Context it is given. The scenarios read the
 * tutorial, OTP and registration toggles in a fixed order, with tutorial first. App start goes
 * straight to MainActivity only when the stored auth state and the after-login data both show a
 * finished login. Logout puts an optional home screen beneath the chosen login screen and passes
 * the sign-out reason and a readable error text as extras. The shared helper createOtpLoginIntent
 * picks OTP, email or web two-factor login.
 */
package com.zentarix.client.features

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zentarix.client.model.data.AfterLoginDataRepository
import settings.AuthRepository
import com.zentarix.client.common.Toggleable
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.ui.LoginOverWebController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.StartController
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.ui.signup.SignUpActivity
import com.zentarix.client.ui.tutorial.TutorialController
import com.zentarix.client.utility.NetworkErrorTextResolver
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.PartnerInfo

import logging.Logger
import app.archive.AfterLoginData
import app.livedata.StringResources

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LoginScenarioRouter(
    private val otpFeatureApprover: Toggleable,
    private val errorMessageResolver: NetworkErrorTextResolver,
    private val isNeedToRunTutorialApprover: Toggleable,
    private val registrationFeatureApprover: Toggleable,
    private val authRepository: AuthRepository,
    private val afterLoginDataRepository: AfterLoginDataRepository
) : LoginScenarioHandler, KoinComponent {
    /**
     * These injected values resolve lazily from Koin on first access, so Koin must be started
     * before any scenario runs.
     */
    private val logger: Logger by inject()
    private val remoteConfig: RemoteConfigManager by inject()
    private val userSession: StringResources by inject()

    override fun onLoginSuccess(afterLoginData: AfterLoginData, context: Context) {
        logger.d("FACE_MASTER got info: $afterLoginData")
        context.startActivity(Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets a non-Activity context start the screen, and with CLEAR_TASK it
            // empties the task, so Back cannot return to the login screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    override fun onDemoLoginSuccess(context: Context) {
        logger.d("Logged in successfully on Demo account!")
        context.startActivity(Intent(context, MainActivity::class.java).apply {
            // Without NEW_TASK, Android rejects this call from a non-Activity context, so callers
            // must pass an Activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    override fun runAppStartScenario(context: Context, forceClosing: Boolean) {
        logger.d("runAppStartScenario")

        // A null auth state counts as not authenticated.
        val isUserAuthCompleted = authRepository.authStateLiveData.value.value ?: false // authorization is yet completed ?
        val afterLoginData = afterLoginDataRepository.afterLoginDataLiveData.value.value
        logger.d("isUserAuthCompleted = $isUserAuthCompleted, afterLoginData = $afterLoginData")
        // Both checks must pass; an authenticated user with no after-login data still goes to the
        // login flow.
        if (isUserAuthCompleted && afterLoginData != null) {
            onLoginSuccess(afterLoginData, context)
        } else {
            val activity = when {
                isNeedToRunTutorialApprover.isEnabled -> Intent(context, TutorialController::class.java)
                // The `!!` throws a NullPointerException if the OTP toggle is on but no OTP
                // feature is registered.
                otpFeatureApprover.isEnabled -> FeatureRegistry.getOtpLoginFeature()!!.getOtpLoginActivityIntent(
                    context
                )
                registrationFeatureApprover.isEnabled -> Intent(context, StartController::class.java)
                else -> LoginActivity.createLoginIntent(context, null)
            }
            context.startActivity(activity.apply {
                // Setting flags this way replaces any flags the chosen intent already carried.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                if (forceClosing) {
                    // The forceClose extra is present only when requested, so a receiving screen
                    // that finds it missing should treat it as false.
                    putExtras(Bundle().apply { putBoolean("forceClose", true) })
                }
            })
        }
    }

    override fun runRegisterScenario(context: Context) {
        if (!registrationFeatureApprover.isEnabled) {
            // Callers must check the registration toggle first, or this throws.
            throw RuntimeException("Registration in not allowed")
        }

        val signUpActivity = if (otpFeatureApprover.isEnabled) {
            FeatureRegistry.getOtpLoginFeature()!!.getOtpLoginActivityIntent(context)
        } else {
            Intent(context, SignUpActivity::class.java)
        }

        signUpActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(signUpActivity)
    }

    override fun runLoginOverEmailScenario(context: Context) {
        context.startActivity(LoginActivity.createLoginIntent(context, null))
    }

    override fun runLoginScenario(account: PartnerInfo?, context: Context) {
        logger.d("runLoginScenario")

        // This URL is only logged; createOtpLoginIntent reads it again for itself.
        val tfaUrl = account?.tfaLoginUrl ?: ""
        // A null sign-out reason is passed because this is a plain login, not a logout.
        val activity = createOtpLoginIntent(account, context, null)

        logger.d("login 2fa url: $tfaUrl")

        context.startActivity(activity)
    }

    override fun runLogoutScenario(
        error: NetworkError?,
        account: PartnerInfo?,
        signOutReason: String,
        context: Context
    ) {
        logger.d("runLogoutScenario, showStartScreen = ${false},hasOtpFeature = ${otpFeatureApprover.isEnabled}")

        val activity = when {
            isNeedToRunTutorialApprover.isEnabled -> Intent(context, TutorialController::class.java)
            otpFeatureApprover.isEnabled -> {
                // Unlike app start, a missing OTP feature does not crash here; it falls back to
                // createOtpLoginIntent, which then picks email or web login.
                FeatureRegistry
                    .getOtpLoginFeature()?.getOtpLoginActivityIntent(context)
                    ?: createOtpLoginIntent(account, context, signOutReason)
            }
            else -> createOtpLoginIntent(account, context, signOutReason)
        }

        logger.d("result activity = $activity}")

        activity.apply {
            // The sign-out reason is set again here so every branch carries it, including the
            // tutorial screen.
            putExtra("signOutReason", signOutReason)
            error?.let {
                logger.d("error: $it")
                // The error is turned into display text so the receiving screen needs no knowledge
                // of NetworkError.
                putExtra("reqError", errorMessageResolver.getErrorMessage(it))
            }
        }
        // The home screen is added first, so Back from the login screen lands on it; when no home
        // screen applies, only the login screen is started.
        TaskStackBuilder.create(context).apply {
            createHomeIntent(context)?.let {
                addNextIntent(it)
            }
            addNextIntent(activity)
            startActivities()
        }
    }

    /**
     * The tutorial takes precedence over the registration start screen; the result is null when
     * neither toggle is on.
     */
    private fun createHomeIntent(context: Context): Intent? {
        val activity = when {
            isNeedToRunTutorialApprover.isEnabled -> TutorialController::class.java
            registrationFeatureApprover.isEnabled -> StartController::class.java
            else -> null
        }

        return activity?.let { Intent(context, it) }
    }

    /**
     * Order of choice: a registered OTP feature, then email login when the account has no TFA URL,
     * then web login. For example, a null account has no URL, so without an OTP feature it gets
     * the email login screen.
     */
    private fun createOtpLoginIntent(account: PartnerInfo?, context: Context, signOutReason: String?): Intent {
        val tfaUrl = account?.tfaLoginUrl ?: ""

        return if (FeatureRegistry.getOtpLoginFeature() != null) {
            FeatureRegistry.getOtpLoginFeature()!!
                .getOtpLoginActivityIntent(context).apply {
                    putExtra("signOutReason", signOutReason)
                }
        } else if (tfaUrl.isNullOrBlank()) {
            LoginActivity.createLoginIntent(context, signOutReason)
        } else {
            // Only the TFA URL is attached here; in logout, runLogoutScenario adds signOutReason
            // afterwards.
            Intent(context, LoginOverWebController::class.java).apply {
                putExtra("TFA_URL", tfaUrl)
            }
        }
    }
}
