/*
 * Runs sign-in or credential confirmation, depending on the LaunchMode extra that the companion
 * factories put in the intent. onCreate reads that mode, starts the login navigation graph with
 * it, sets up titles, and observes the view model along with the auth and after-login
 * repositories. View-model state moves the screen between the password and two-factor fragments,
 * and a success event opens a registration screen whose OK result closes this one. In LOGIN mode
 * the activity finishes once auth state is true and after-login data exists, whichever of the two
 * arrives last.
 */
package com.zentarix.client.ui.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import com.extcam.cameraviewer.R
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.ui.signin.LoginViewModel.LoginModelState
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.AuthPopupsUiComponent
import com.zentarix.client.utility.NetworkErrorTextResolver
import app.livedata.hasData
import app.archive.AfterLoginData
import app.interop.getNavController
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import com.zentarix.client.model.data.AfterLoginDataRepository
import settings.AuthRepository

/**
 * Authorization activity.
 *
 * To launch this activities, use static factory methods [createLoginIntent] and [createCredentialsConfirmationIntent].
 */
class LoginActivity : BaseToolbarActivity() {

    private val authManager: AfterLoginDataRepository by inject()

    private val viewModel: LoginViewModel by viewModels()
    private lateinit var launchMode: LaunchMode

    override fun checkPlayServices() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        if (intent == null) {
            throw IllegalStateException("launch activity only by intents from static factory methods")
        }
        // An intent without this extra yields null here and the cast throws, so only intents built
        // by the factories work.
        launchMode = intent.getSerializableExtra(EXTRA_LAUNCH_MODE) as LaunchMode
        with(getNavController(R.id.login_nav_host)) {
            // The mode is passed as the graph's start arguments under the same key, so the
            // fragments can read it.
            setGraph(R.navigation.login_navigation, bundleOf(EXTRA_LAUNCH_MODE to launchMode))
        }
        setupNavigation()
        observeViewModel()
        val reason = intent.getStringExtra("signOutReason")
        // This check runs after all setup. A "finish" reason closes the activity right away, while
        // an "events" or "error" reason shows the reqError text, if there is one, in a dialog.
        when {
            "finish" == reason -> {
                finish()
                return
            }
            "events" == reason || "error" == reason -> {
                intent.getStringExtra("reqError")?.also {
                    showMessageDialog(getString(R.string.errTitleUnknownError), it)
                }
            }
        }
    }

    private fun setupNavigation() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        initToolbar(false)
        when (launchMode) {
            LaunchMode.CREDENTIALS_CONFIRMATION -> setTitle(R.string.passcode_confirmal_title)
            // In login mode the title follows the current fragment and switches to the two-factor
            // title on twoFaFragment.
            LaunchMode.LOGIN -> getNavController(R.id.login_nav_host)
                .addOnDestinationChangedListener { _, destination, _ ->
                    setTitle(
                        when (destination.id) {
                            R.id.twoFaFragment -> R.string.two_fa_confirm_login
                            else -> R.string.vLogin_txtLoginTitle
                        }
                    )
                }
        }
    }

    private fun observeViewModel() {
        viewModel.successEvent.observe(this, { onAuthRequired(it) })
        viewModel.screenState.observe(this, { onLoginStateChanged(it) })

        val repository = get<AuthRepository>()
        val afterLoginDataRepository = get<AfterLoginDataRepository>()
        val providerFactory = get<DispatcherProvider>()
        val errorResolver = get<NetworkErrorTextResolver>()
        AuthPopupsUiComponent(
            this, repository, afterLoginDataRepository, providerFactory, errorResolver,
            getString(
                when (launchMode) {
                    // The chosen text becomes the progress message for the auth popups component.
                    LaunchMode.CREDENTIALS_CONFIRMATION -> R.string.vEvents_msgLoading
                    LaunchMode.LOGIN -> R.string.vProgress_txtWaitNote
                }
            )
        )

        // Auth state and after-login data both feed the same check, because either one may arrive
        // first.
        authController.authStateLiveData.liveData.observe(this, { onAuthStateChanged(it) })

        authManager.afterLoginDataLiveData.liveData.observe(this, { onAfterLoginDataChanged(it) })
    }

    override fun launchUnlock() {}

    override fun requiresToken(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RQ_REGISTER -> {
                // A cancelled or failed registration leaves the user on the login screen, while
                // success passes RESULT_OK back to whoever started this activity.
                if (Activity.RESULT_OK != resultCode) {
                    return
                }
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onAuthRequired(authRequired: Unit?) = authRequired?.also {
        startActivityForResult(
            get<IntentFactory>().createIntent(this),
            RQ_REGISTER
        )
        // Clearing the event stops LiveData from delivering it again to a new observer, which
        // would otherwise reopen the registration screen, for example after the activity is
        // recreated.
        viewModel.clearSuccessEvent()
    }

    private fun onLoginStateChanged(loginState: LoginModelState) {
        with(getNavController(R.id.login_nav_host)) {
            val destinationId = currentDestination?.id
            // Each state maps to one action that is valid only from a specific fragment. If the
            // current destination is different, for example already on twoFaFragment when
            // confirmation is required, the method returns without navigating.
            val actionId = when (loginState) {
                LoginModelState.LoginViaPasswordState -> {
                    when (destinationId) {
                        R.id.twoFaFragment -> R.id.action_twoFaFragment_backTo_loginViaPasswordFragment
                        else -> return
                    }
                }
                LoginModelState.TwoFaConfirmationRequired -> {
                    when (destinationId) {
                        R.id.loginViaPasswordFragment -> R.id.action_loginViaPasswordFragment_to_twoFaFragment
                        else -> return
                    }
                }
            }
            navigate(actionId, bundleOf(EXTRA_LAUNCH_MODE to launchMode))
        }
    }

    private fun onAuthStateChanged(authState: Boolean?) = finishIfLoginSucceeded()

    private fun onAfterLoginDataChanged(afterLoginData: AfterLoginData?) = finishIfLoginSucceeded()

    private fun finishIfLoginSucceeded() {
        // Only LOGIN mode finishes here; credential confirmation never finishes through this path.
        if (launchMode == LaunchMode.LOGIN &&
            authController.authStateLiveData.liveData.value == true &&
            authManager.afterLoginDataLiveData.hasData()
        ) {
            loginScenarioHandler.onLoginSuccess(
                authManager.afterLoginDataLiveData.liveData.value ?: return, this
            )
            finish()
        }
    }

    enum class LaunchMode {
        LOGIN, CREDENTIALS_CONFIRMATION
    }

    companion object {
        fun createCredentialsConfirmationIntent(from: Context): Intent =
            Intent(from, LoginActivity::class.java).putExtra(
                EXTRA_LAUNCH_MODE,
                LaunchMode.CREDENTIALS_CONFIRMATION
            )

        fun createLoginIntent(from: Context, reason: String?): Intent =
            Intent(from, LoginActivity::class.java).putExtra(
                EXTRA_LAUNCH_MODE, LaunchMode.LOGIN
            ).apply { reason ?.also { putExtra("signOutReason", it) } }

        private const val EXTRA_LAUNCH_MODE = "launch_mode"
        /**
         * Request code that onActivityResult matches for the registration screen's result.
         */
        private const val RQ_REGISTER = 39974
    }
}
