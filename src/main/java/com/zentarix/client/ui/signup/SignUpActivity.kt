/*
 * Hosts the sign-up flow: it sets up the toolbar, builds the auth popups component and the view
 * model, then drives navigation from view-model and auth state. Once the auth state reports a
 * login, it records usage time, opens the main screen and finishes itself. One observer shared by
 * the view model's errors and loading state switches between the start and form fragments.
 * setupViewModel runs after setContentView because its navigation lookups need the layout's nav
 * host.
 */
package com.zentarix.client.ui.signup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.extcam.cameraviewer.R
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.AuthPopupsUiComponent
import org.koin.android.ext.android.getKoin
import app.interop.getNavController
import logging.Logger

class SignUpActivity : BaseActivity() {

    private lateinit var signUpViewModel: SignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        setContentView(R.layout.sign_up_activity)

        setupToolbar()
        setupViewModel()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.vSignUp_txtSignUpTitle)
        toolbar.setNavigationIcon(R.drawable.vector_arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun getNavController(): NavController =
        getNavController(R.id.nav_host_fragment)

    private fun setupViewModel() {
        AuthPopupsUiComponent(
            this,
            getKoin().get(),
            getKoin().get(),
            getKoin().get(),
            getKoin().get(),
            getString(R.string.vSignUp_msgSigningIn)
        )

        val factory = SignUpViewModelFactory()
        signUpViewModel = ViewModelProvider(this, factory)[SignUpViewModel::class.java]

        // Only a true state acts, so false or null leaves the screen open until login succeeds.
        authController.authStateLiveData.liveData.observe(this) { state ->
            if (state == true) {
                getKoin().get<Logger>().log("Logged in successfully (from registration screen)!")

                val intent = Intent(this, MainActivity::class.java)
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // cleared rather than a second copy being stacked on top.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                getKoin().get<UserDataCache>().updateUsageTime()
                startActivity(intent)
                finish()
            }
        }

        // Errors or loading go back to the start screen, otherwise the form is shown
        val errorAndLoadingObserver = Observer<Any?> {
            val navController  = getNavController()
            // Nothing is switched until the nav graph has a current destination.
            val navDestination = navController.currentDestination ?: return@Observer

            val hasState = signUpViewModel.errors.value != null || signUpViewModel.isLoading.value == true

            // For example, errors appearing while the form is shown pop back to the start
            // fragment, which is kept because inclusive is false. When errors are null and loading
            // is not true, the form fragment is opened unless it is already shown.
            if (hasState && navDestination.id != R.id.signUpStartFragment) {
                navController.popBackStack(R.id.signUpStartFragment, false)
            } else if (!hasState && navDestination.id != R.id.signUpFormFragment) {
                navController.navigate(R.id.signUpFormFragment)
            }
        }
        // Both sources share one observer because a change in either one can flip hasState.
        signUpViewModel.errors.observe(this, errorAndLoadingObserver)
        signUpViewModel.isLoading.observe(this, errorAndLoadingObserver)
    }



    override fun onDestroy() {
        super.onDestroy()
        // The view model survives configuration changes, so the rows observer is removed only on a
        // real destroy, not on rotation.
        if (!isChangingConfigurations) {
            signUpViewModel.removeRowsObserver()
        }
    }

    override fun requiresToken() = false
}
