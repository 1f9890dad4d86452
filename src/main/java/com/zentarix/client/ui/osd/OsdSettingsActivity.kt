/*
 * Hosts the OSD settings screens for one camera. The view model supplies the current screen, the
 * rows and the apply state, and this activity turns them into a title, list content, menu
 * visibility and progress or error dialogs. User actions on rows go the other way, forwarded by id
 * to the view model. onCreate must set cameraId before initViewModel, because the Koin parameters
 * and the preview scope are built from it, and that scope stays open until onDestroy closes it.
 */
package com.zentarix.client.ui.osd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.di.CameraOsdViewModelFactory
import com.zentarix.client.ui.BaseSettingsActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.widget.ActiveStateProvider
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import app.ui.binding.OsdSettingsBinding
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import app.core2.BoolCallback
import app.core2.Callback
import app.core2.CharSequenceCallback
import app.core2.Identifier
import app.core2.createOsdProgressDialog
import app.core2.createOsdSettingsErrorDialog

class OsdSettingsActivity : BaseSettingsActivity(), ActiveStateProvider {

    companion object {

        /**
         * This is the only shown way to add the camera_id extra that onCreate requires; without it
         * the activity finishes at once.
         */
        fun start(cameraId: String, activity: Activity) {
            activity.startActivity(
                    Intent(activity, OsdSettingsActivity::class.java)
                            .putExtra("camera_id", cameraId)
            )
        }

    }

    /**
     * Request code for the text positioning screen; any result carrying it makes the view model
     * step back.
     */
    private val requestCode = 0

    private lateinit var osdScope: Scope
    private lateinit var viewModel: OsdSettingsViewModel

    private lateinit var cameraId: String

    /**
     * Last screen handled, so repeated emissions of the same screen skip the title, decoration and
     * launch work.
     */
    private var currentScreen: OsdScreen? = null
    /**
     * Progress or error dialog last shown; a new state cancels it before showing another, so
     * dialogs are replaced rather than stacked.
     */
    private var dialog: MaterialDialog? = null

    private lateinit var binding: OsdSettingsBinding

    private fun initViewModel() {
        // The scope holds the preview live data beyond this method and is released in onDestroy.
        osdScope = getKoin().createScope("OSD", named("PreviewLiveData"))
        // Evaluated when Koin builds the factory: passes the camera id and a CameraPreviewLiveData
        // resolved from the OSD scope for that same id.
        val mapper: () -> ParametersHolder = {
            parametersOf(
                    cameraId,
                    osdScope.get<CameraPreviewLiveData> { parametersOf(cameraId) }
            )
        }
        val factory = get<CameraOsdViewModelFactory>(parameters = mapper)
        viewModel = ViewModelProvider(this, factory).get(OsdSettingsViewModel::class.java)
        // These three observers are the only path by which view model state reaches this
        // activity's views and dialogs.
        viewModel.currentScreen.observe(this, ::handleScreenChanged)
        viewModel.rowsLive.observe(this, ::onItemsChanged)
        viewModel.applyStateLive.observe(this, ::onStateChanged)
    }

    private fun handleScreenChanged(screen: OsdScreen?) {
        if (screen == null)
            return
        // Screen switch steps run once per change; for example, COMMON to COMMON does nothing,
        // while COMMON to CAMERA_NAME runs them all.
        if (currentScreen == screen)
            return
        // Screens not listed, such as TEXT_POSITIONING_SCREEN, fall through to the common settings
        // title.
        val titleRes = when (screen) {
            OsdScreen.COMMON_SETTINGS_SCREEN -> R.string.osd_settings_common_settings_title
            OsdScreen.DATE_FORMAT_SCREEN -> R.string.osd_settings_date_format_txt
            OsdScreen.DATE_FORMAT_24H_SCREEN -> R.string.osd_settings_time_format_txt
            else -> R.string.osd_settings_common_settings_title
        }
        setTitle(titleRes)
        // Text positioning is a separate activity; a transition bundle is passed only when the
        // adapter has a preview image, otherwise the options are null.
        if (screen == OsdScreen.TEXT_POSITIONING_SCREEN) {
            val previewImage = binding.settingsRecycler.osdAdapter.previewImage
            val intent = OsdTextPositioningActivity.createIntent(this, cameraId)
            startActivityForResult(
                    intent,
                    requestCode,
                    previewImage?.let { OsdTextPositioningActivity.createTransitionOptions(this, it, intent).toBundle() }
            )
        }
        binding.settingsRecycler.apply {
            // The border decoration is dropped only on the camera name screen, and change
            // animations run only on the style screen.
            if (screen == OsdScreen.CAMERA_NAME_SCREEN) removeDecoration() else addDecoration()
            setAnimationsEnabled(screen == OsdScreen.DATE_AND_TEXT_STYLE_SCREEN)
        }
        invalidateOptionsMenu()
        if (screen == OsdScreen.COMMON_SETTINGS_SCREEN) {
            // Posted so the scroll is queued behind any row updates that onItemsChanged already
            // posted.
            binding.settingsRecycler.post {
                scrollToTop()
            }
        }
        currentScreen = screen
    }

    private fun scrollToTop() {
        if (binding.settingsRecycler.osdAdapter.items.isNotEmpty()) {
            binding.settingsRecycler.scrollToPosition(0)
        }
    }

    /**
     * Rows are applied through post, queued in arrival order on the list's message queue; a null
     * list clears the adapter.
     */
    private fun onItemsChanged(list: List<BaseRow>?) {
        binding.settingsRecycler.post {
            applyItems(list)
        }
    }

    private fun applyItems(list: List<BaseRow>?) {
        binding.settingsRecycler.osdAdapter.items = list ?: emptyList()
    }

    private fun onStateChanged(state: NetworkCallState<*>?) {
        if (state == null) {
            return
        }

        // Dialog updates are queued with a delay, and each one carries the state it was posted
        // with.
        mainHandler.postDelayed(
                { updateProgressDialog(state) },
                32
        )
    }

    private fun updateProgressDialog(state: NetworkCallState<*>) {
        when (state.status) {
            CallStatusListener.CallStatus.SUCCEEDED -> {
                dialog?.cancel()
            }
            CallStatusListener.CallStatus.PREPARED -> {
                dialog?.cancel()
                dialog = createOsdProgressDialog().apply { show() }
            }
            // An error dialog replaces an existing dialog only, so a FAILED state before any
            // dialog was created shows nothing; dialog is not cleared after SUCCEEDED, so a later
            // failure still shows the error.
            CallStatusListener.CallStatus.FAILED -> {
                if (dialog != null) {
                    dialog?.cancel()
                    dialog = createOsdSettingsErrorDialog().apply { show() }
                }
            }
            else -> Unit
        }
    }

    /**
     * The listeners read viewModel only when invoked, so they can be set before initViewModel
     * runs.
     */
    private fun setupAdapterListeners() {
        setupToolbar()
        setTitle(R.string.osd_settings_common_settings_title)
        binding.settingsRecycler.osdAdapter.apply {
            clickListener = object : Callback {
                override fun accept(id: Identifier) = viewModel.onRowClicked(id)
            }
            toggleListener = object : BoolCallback {
                override fun accept(id: Identifier, enabled: Boolean) = viewModel.onToggleChanged(id, enabled)
            }
            textListener = object : CharSequenceCallback {
                override fun accept(id: Identifier, newText: CharSequence) = viewModel.onTextChanged(id, newText)
            }
        }
    }

    /**
     * Reports unsaved changes from the view model through the ActiveStateProvider contract.
     */
    override fun isActive(): Boolean =
            viewModel.hasChanges()

    override fun onDiscard() {
        // Discard closes the activity from the top screen and otherwise steps back one screen.
        if (viewModel.currentScreen.value == OsdScreen.COMMON_SETTINGS_SCREEN) {
            finish()
        } else {
            viewModel.goBack()
        }
    }

    override fun onSave() {
        viewModel.applyChanges()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Steps the view model back for this request whatever resultCode or data holds.
        if (requestCode == this.requestCode) {
            viewModel.goBack()
        }
    }

    override fun onBackPressed() {
        // With no changes, back behaves like discard; with changes, the base class decides.
        if (viewModel.hasNoChanges()) {
            onDiscard()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OsdSettingsBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        cameraId = intent?.extras?.getString("camera_id", null)
                ?: run {
                    logger.warn("camera id is null, this should not happen. May be you started activity not from OsdSettingsActivity.start() function ?")
                    finish()
                    return
                }
        setupAdapterListeners()
        initViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.osd_settings, menu)
        return true
    }

    override fun onDestroy() {
        osdScope.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.getItemId()) {
                R.id.doneButton -> {
                    viewModel.applyChanges()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Done shows only on the remaining screens: CAMERA_NAME_SCREEN shows it, while
        // DATE_FORMAT_SCREEN or a null screen hides it. invalidateOptionsMenu in
        // handleScreenChanged reruns this check.
        menu.findItem(R.id.doneButton).isVisible = when (viewModel.currentScreen.value) {
            OsdScreen.COMMON_SETTINGS_SCREEN,
            OsdScreen.DATE_FORMAT_SCREEN,
            OsdScreen.DATE_FORMAT_24H_SCREEN,
            null -> false
            else -> true
        }
        return super.onPrepareOptionsMenu(menu)
    }

}
