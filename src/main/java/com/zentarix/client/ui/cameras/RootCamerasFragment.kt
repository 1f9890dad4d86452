/*
 * Hosts a toolbar, two banners and a child container that shows either a camera list or a groups
 * list. The view model's display-mode state sets which mode items the toolbar menu shows and which
 * child fragment fills the container. Menu clicks go back to the view model as a new mode, and the
 * collected state then swaps the child. The email banner flow decides which of the two banners is
 * visible. The binding exists only between onCreateView and onDestroyView, and both flows are
 * collected on the view lifecycle so they end with the view.
 */
package com.zentarix.client.ui.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.ui.cameras.CameraListMode as DisplayMode

import com.extcam.cameraviewer.R
import com.google.android.material.appbar.MaterialToolbar
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.ui.groups.GroupsFragment
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.MenuHostDelegate

import com.zentarix.client.model.usecases.PilotBannerUseCase
import app.ui.binding.FragmentRootCamerasBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import refresh.FolderActionListener
import settings.EmailConfirmationBannerUseCase

class RootCamerasFragment : Fragment(),
    MenuHostDelegate,
    FolderActionListener {

    /**
     * Cleared in onDestroyView so the fragment keeps no views after they are destroyed; reading
     * binding outside that window throws.
     */
    private var _binding: FragmentRootCamerasBinding? = null

    private val binding: FragmentRootCamerasBinding
        get() = _binding!!

    private val userDataCache: UserDataCache by inject()

    private val bannerRepository: EmailConfirmationBannerUseCase by inject()

    private val pilotSettings: PilotBannerUseCase by inject()

    private val viewModel: CamerasDisplayModeViewModel by viewModels()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentRootCamerasBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // Forwards the call to the fragment currently shown in the container
    override fun scrollToStartPosition() {
        val container = childFragmentManager.findFragmentById(R.id.container)
        if (container is FolderActionListener) {
            container.scrollToStartPosition()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(requireActivity())
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(requireActivity())

        setupToolbar()
        setupTransitionListener()

        // Collection runs only while the view lifecycle is at least STARTED, and stops when the
        // view scope is cancelled.
        viewModel.displayModeState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateDisplayModeState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Each emitted value sets the visibility of both banners, not only the email one.
        bannerRepository.bannerIsNeedToDisplayStateFlow()
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateBannersState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

    }

    // Hides the pilot disclaimer once it has slid out and remembers that it was shown
    private fun setupTransitionListener() {
        binding.pilotDisclaimerContainer.setTransitionListener(object : TransitionAdapter() {
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                // Only the two slide-out end states count; any other completed transition leaves
                // the disclaimer visible and the flag unchanged.
                val transitionFinished =
                    currentId == R.id.endSlideLeft || currentId == R.id.endSlideRight
                if (!transitionFinished) return
                binding.pilotDisclaimerContainer.visibility = View.GONE
                userDataCache.isPilotMessageShown = true
            }
        })
    }

    private fun setupToolbar() {
        with(getToolbar()) {
            setNavigationOnClickListener { requireActivity().onBackPressed() }
            inflateMenu(R.menu.root_cameras_menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_cameras_mode -> {
                        viewModel.setDisplayMode(DisplayMode.CAMERAS)
                        true
                    }
                    R.id.action_groups_mode -> {
                        viewModel.setDisplayMode(DisplayMode.GROUPS)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Reads the binding, so it is only valid while the view exists.
     */
    override fun getToolbar(): MaterialToolbar = binding.toolbar

    /**
     * Example: with selection allowed, both modes available and CAMERAS selected, the cameras item
     * is hidden and the groups item is shown; if selection is not allowed, both items are hidden.
     */
    private fun isModeAvailable(
        state: CamerasDisplayModeViewModel.DisplayModeState,
        mode: DisplayMode
    ): Boolean {
        return state.isSelectionAvailable &&
                state.availableDisplayModes.contains(mode) &&
                state.selectedDisplayMode != mode
    }

    private fun updateBannersState(showEmailBanner: Boolean) {
        with(binding) {
            // The banners exclude each other: the pilot disclaimer can show only while the email
            // banner is hidden and the use case reports it is due.
            emailConfirmationContainer.isVisible = showEmailBanner
            pilotDisclaimerContainer.isVisible = !showEmailBanner && pilotSettings.shouldShowPilotMessage()
        }

        // Each true emission puts a fresh disclaimer fragment into the container, tagged with its
        // class name.
        if (showEmailBanner) {
            childFragmentManager.beginTransaction().apply {
                EmailConfirmationDisclaimerFragment.createFragment().let { pop ->
                    replace(R.id.email_confirmation_container, pop, pop::class.java.canonicalName)
                }
                commit()
            }
        }
    }

    private fun updateDisplayModeState(state: CamerasDisplayModeViewModel.DisplayModeState) {

        with(getToolbar()) {
            menu.findItem(R.id.action_cameras_mode).isVisible =
                isModeAvailable(state, DisplayMode.CAMERAS)
            menu.findItem(R.id.action_groups_mode).isVisible =
                isModeAvailable(state, DisplayMode.GROUPS)
        }

        // Because this when is used as a value over the mode enum, any new mode needs a branch
        // here before it compiles.
        val targetContainerFragment = when (state.selectedDisplayMode) {
            DisplayMode.CAMERAS -> CamerasFragment::class.java
            DisplayMode.GROUPS -> GroupsFragment::class.java
        }

        val containerId = R.id.container
        // Comparing the current child's class keeps the existing child, and its state, when an
        // emission does not change the mode; with no child yet, the class is null and never
        // matches, so the first state always adds one.
        if (childFragmentManager.findFragmentById(containerId)?.javaClass != targetContainerFragment) {

            childFragmentManager.beginTransaction().apply {
                // The class overload lets the fragment manager create the child, with no
                // arguments.
                replace(containerId, targetContainerFragment, null)
                setReorderingAllowed(true)
                commit()
            }
        }
    }
}
