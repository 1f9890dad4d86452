/*
 * Shows the tutorial slides in a ViewPager2 and offers a single login button on the last slide.
 * onCreate first honours close extras, then registers the cancel receiver, inflates the binding
 * and runs setupViews. setupViews must run before updateButtons or goToLastPage, since both read
 * binding and pageCount. Two page-change callbacks share pageCount: one keeps the paginator and
 * buttons in step, the other records the tutorial as shown on reaching the last slide and then
 * removes itself.
 */
package com.zentarix.client.ui.tutorial

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.AuthPopupsUiComponent
import com.zentarix.sdk.network.data.v4.PartnerInfo
import app.ui.binding.TutorialBinding
import com.zentarix.client.ui.startSignIn
import tutorial.TutorialModel
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent
import slides.TutorialSlidesAdapter

class TutorialController : BaseActivity(), KoinComponent {
    private val logger: Logger
            by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<Logger>() }
    private val tutorialModel: TutorialModel
            by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<TutorialModel>() }

    /**
     * Assigned in setupViews before its first updateButtons call, which reads it.
     */
    private lateinit var buttonLogin: Button
    /**
     * setupViews leaves this null, so the register visibility and click calls on it do nothing.
     */
    private var buttonRegister: Button? = null
    private var authPopups: AuthPopupsUiComponent? = null
    /**
     * With zero slides the last index is -1, which no current item matches, so the login layout
     * never appears.
     */
    private var pageCount = 0
    private lateinit var binding: TutorialBinding

    /**
     * Selects the paginator page for the current item, then shows login and hides Next and Skip on
     * the last slide, and does the reverse elsewhere.
     */
    private fun updateButtons() {
        val viewPager = binding.tutorialViewPager
        binding.tutorialPaginator.selectPage(viewPager.currentItem)
        val isLastPage = isOnLastPage()

        if (isLastPage) {
            binding.tutorialButtonNext.isVisible = false
            buttonRegister?.isVisible = true
            buttonLogin.isVisible = true
            // isInvisible keeps Skip's space in the layout, whereas isVisible = false on Next
            // removes it.
            binding.tutorialButtonSkip.isInvisible = true
        } else {

            binding.tutorialButtonNext.isVisible = true
            buttonRegister?.isVisible = false
            buttonLogin.isVisible = false
            binding.tutorialButtonSkip.isVisible = true
        }
    }

    private fun goToLastPage(smoothScroll: Boolean) {
        // With 4 slides this selects index 3; pageCount must already be set by setupViews.
        binding.tutorialViewPager.setCurrentItem(pageCount - 1, smoothScroll)
    }

    private fun setupViews() {
        pageCount = tutorialModel.tutorialScreens.size

        binding.tutorialPaginator.setPageCount(pageCount)

        binding.tutorialButtonSkip.setOnClickListener {
            goToLastPage(true)
        }

        binding.tutorialViewPager.adapter = TutorialSlidesAdapter(this, tutorialModel.tutorialScreens)
        binding.tutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateButtons()
            }
        })

        binding.tutorialButtonNext.setOnClickListener {
            // Advances only while a later page exists: with 5 items, index 3 gives nextIndex 4 < 5
            // and moves, but index 4 gives 5 and does nothing.
            val nextIndex = binding.tutorialViewPager.currentItem + 1
            val itemCount = binding.tutorialViewPager.adapter?.itemCount ?: 0
            if (itemCount > nextIndex) {
                binding.tutorialViewPager.setCurrentItem(nextIndex, true)
            }
        }


        buttonLogin = binding.tutorialButtonSingleLogin
        buttonRegister = null


        buttonLogin.setText(R.string.tutorial_button_login)

        // Only the single-login button is shown; both wrapper buttons stay hidden.
        binding.tutorialButtonLeftWrapper.isVisible = false
        binding.tutorialButtonRightWrapper.isVisible = false
        binding.tutorialButtonSingleLogin.isVisible = true
        
        buttonLogin.setOnClickListener { startLogin() }

        buttonRegister?.setOnClickListener { registerUnsupported() }

        // Sets the button state for the starting page right away rather than waiting for a page
        // change.
        updateButtons()

        if (userDataCache.isTutorialShown) {
            // Returning users land on the last slide at once, without animation.
            goToLastPage(smoothScroll = false)
        } else {
            // Mark the tutorial as shown once the user reaches the last page
            binding.tutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position == pageCount - 1) {
                        markTutorialShown()
                        // Removing itself after the first arrival keeps the flag from being
                        // written again on later visits.
                        binding.tutorialViewPager.unregisterOnPageChangeCallback(this)
                    }
                }
            })
        }
    }

    /**
     * Returns true after finishing when the intent has forceClose true or signOutReason "finish".
     * onCreate then stops before registering the receiver or building views.
     */
    private fun handleCloseIntent(): Boolean {
        if (intent != null) {
            if (isForceClose(intent)) {
                logger.log("finish - isForcingClose 2")
                finish()
                return true
            }

            val cause = intent.getStringExtra("signOutReason")
            if (cause != null && cause == "finish") {
                logger.log("finish - reason= finish")
                finish()
                return true
            }
        }
        return false
    }

    private fun isForceClose(intent: Intent?): Boolean {
        val extras = intent?.extras
        // The flag is read with a default of false, so an intent without extras never counts as a
        // close request.
        if (intent != null && extras != null && intent.getBooleanExtra("forceClose", false)) {
            logger.log("actual closing")
            return true
        }
        return false
    }

    private fun isOnLastPage() = binding.tutorialViewPager.currentItem == (pageCount - 1)

    private fun markTutorialShown() {
        userDataCache.isTutorialShown = true
    }

    /**
     * Records the tutorial as shown before passing the current partner info value, possibly null,
     * and this activity to the login scenario.
     */
    fun startLogin() {
        markTutorialShown()
        loginScenarioHandler.runLoginScenario(
            partnerInfoStore.partnerInfoLiveData.liveData.value as PartnerInfo?,
            this)
    }

    fun registerUnsupported() {
        throw RuntimeException("Registration in not allowed")
    }

    /**
     * Built with this activity when the object is constructed; the receiver keeps only a weak
     * reference to it.
     */
    private val cancelReceiver: CancelStartScreenReceiver = CancelStartScreenReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (handleCloseIntent()) return

        // Reached only after the close check passes, which is why onDestroy guards the unregister
        // call.
        registerReceiver(cancelReceiver, IntentFilter("com.extcam.cameraviewer.CANCEL_START_SCREEN_ACTION"))

        binding = TutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()

        // The token handling runs only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            // A stored token is cleared unless isTrialExpired() returns true. The next check then
            // chooses between signing in and checking Play services.
            if (!isTrialExpired() && getNetworkSdk().hasAccessToken()) {
                logger.log("No login, clear token")
                
                getNetworkSdk().clear()
            }
            if (getNetworkSdk().hasAccessToken()) {
                logger.log("App is logged in")
                startSignIn()
            } else {
                checkPlayServices()
            }
        }

        authPopups = AuthPopupsUiComponent(
            this,
            get(),
            get(),
            get(),
            get()
        ).apply { handleErrors = false }
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            // The receiver is not registered when onCreate finished early
        }

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Here only forceClose ends the activity; signOutReason is not checked for new intents.
        if (isForceClose(intent)) {
            logger.log("finish - isForcingClose")
            finish()
        }
    }

    fun demoModeUnsupported() {
        throw RuntimeException("Demo mode is not allowed")
    }

    /**
     * This screen opens without an access token.
     */
    override fun requiresToken(): Boolean = false
}
