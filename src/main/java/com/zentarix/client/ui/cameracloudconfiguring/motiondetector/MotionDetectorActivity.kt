/*
 * Shows and edits one camera's motion detection settings: an on/off switch, a sensitivity seek bar
 * that works in percent, a read-only zone grid and a preview image. The view model is built from a
 * Koin scope and exposes config LiveData, and each observer redraws its own part of the screen.
 * User changes go back through applyMainConfig and applySensitivity. The matching result LiveData
 * then either refreshes visibility and resends, or rolls the control back. The scope opened in
 * initViewModel lives until onDestroy, and initViewModel has to run before the other setup calls
 * because they all read viewModel.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.extcam.cameraviewer.R
import com.google.android.material.snackbar.Snackbar
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.kt.htmlToSpanned
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.client.widget.CheckedChangeListener
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorMainConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorSensitivityConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZoneConfig
import app.cache.CacheEntry
import app.preview.PreviewListener
import app.preview.PreviewListener.LoadSource
import app.ui.binding.MotionDetectorSettingsBinding
import logging.Logger
import viewmodel.MotionDetectorViewModelFactory
import app.preview.PreviewManager
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import kotlin.math.round
import kotlin.math.roundToInt
import com.zentarix.client.utility.kt.CameraPreviewLiveData

class MotionDetectorActivity : BaseToolbarActivity() {

    private val logger: Logger by inject()
    /**
     * Supplies a cached preview bitmap so the screen can show an image before any live preview
     * arrives.
     */
    private val previewCache: PreviewManager by inject()

    private lateinit var binding: MotionDetectorSettingsBinding
    /**
     * Created in initViewModel and closed in onDestroy, so the CameraPreviewLiveData it provides
     * lives as long as this activity.
     */
    private lateinit var scope: Scope
    private lateinit var viewModel: MotionDetectorViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)

        binding = MotionDetectorSettingsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        initToolbar()
        setTitle(R.string.vMotionSettings_txtTitle)

        // Must come first: the setup calls below dereference the lateinit viewModel and observe
        // its LiveData.
        initViewModel()
        setupEnabledSwitch()
        setupSensitivityBar()
        bindPreview()
        setupZoneButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.close()
    }

    private fun initViewModel() {

        val cameraId = getDefaultCameraContext().getCameraId()
        scope = getKoin().createScope("MotionDetector", named("PreviewLiveData"))

        // The factory receives the camera id and a CameraPreviewLiveData taken from the scope,
        // which is itself parameterised by the same id.
        val previewProvider: ViewModelProvider.Factory = get<MotionDetectorViewModelFactory> {
            parametersOf(cameraId, scope.get<CameraPreviewLiveData> { parametersOf(cameraId) })
        }
        // ViewModelProvider keyed on this activity hands back the existing instance after a
        // configuration change, so the factory is only used on first creation.
        viewModel = ViewModelProvider(this, previewProvider).get(MotionDetectorViewModel::class.java)

        logger.log("Camera id received : ${viewModel.cameraId}")

        viewModel.sensitivityConfig.observe(this, ::onSensitivityConfig)
        viewModel.zoneConfig.observe(this, ::onZoneConfig)
        viewModel.mainConfig.observe(this, ::onMainConfig)
    }

    private fun onSensitivityConfig(config: MotionDetectorSensitivityConfig?) {

        logger.log("Sens config: $config, sens=${config?.value}")
        if (config == null) return

        val minimum = config.minimum
        val maximum = config.maximum
        // Integer division is used for logging only; with minimum 0, maximum 100 and step 10 it
        // gives 10.
        val stepCount = (config.maximum - config.minimum) / config.step
        val percentValue = config.value

        // The seek bar works in 0..100 percent, so the raw sensitivity is converted first. The
        // label below shows config.value itself, not the converted percent.
        binding.sensitivitySeekBar.progress = sensitivityToPercent(config.value, config).toInt()

        val label = getString(R.string.motionDetector_sensitivity_value_label, PlaceholderStrings.getPercentString(this, percentValue))
        binding.sensitivityTitle.setText(label)

        logger.log("Sensitivity init: $percentValue %, steps=$stepCount, [$minimum, $maximum]")
    }

    /**
     * Maps a seek bar percent linearly onto [minimum, maximum], and the two ends return the bounds
     * exactly. For example, with minimum 10 and maximum 50, 25 percent gives 10 + 25 * 0.4 = 20.0.
     */
    private fun computeSensitivity(percent: Int, config: MotionDetectorSensitivityConfig): Double = when (percent) {
        0 -> config.minimum
        100 -> config.maximum
        else -> config.minimum + percent * ((config.maximum - config.minimum).toFloat() / 100.0)
    }.toDouble()

    /**
     * Inverse of computeSensitivity: (sensitivity - minimum) * 100 / (maximum - minimum), with the
     * bounds mapped straight to 0 and 100. With minimum 10 and maximum 50, a sensitivity of 20
     * gives 20 * 2.5 - 10 * 2.5 = 25.0.
     */
    private fun sensitivityToPercent(sensitivity: Int, config: MotionDetectorSensitivityConfig): Double = when (sensitivity) {
        config.minimum -> 0
        config.maximum -> 100
        else -> {
            val scale = 100.0 / (config.maximum - config.minimum)
            sensitivity * scale - config.minimum * scale
        }
    }.toDouble()


    private fun onZoneConfig(config: MotionDetectorZoneConfig?) {

        logger.log("Zone config: $config, zone=${config?.value?.convertToString()}")
        if (config == null) return

        // A zone counts as filled when its string form contains any '1'. Otherwise the empty-zones
        // label is shown.
        val isFilled = config.value.convertToString().contains('1')
        binding.emptyZonesLabel.isVisible = !isFilled
        with(binding.gridView) {

            // Grid dimensions are set before the cells so that setGrid fills a grid of the right
            // size.
            setGridSize(config.value.columnsCount, config.value.rowsCount)
            setGrid(config.value)

            // Here the grid is display only. Editing happens in MotionDetectorZoneActivity, opened
            // by the edit button.
            setGridEnabled(false)

            logger.log("zone changed: ${config.value.columnsCount}x${config.value.rowsCount}, " +
                    "${config.value}, " +
                    "${config.type}, isFilled=$isFilled"
            )
        }
    }

    private fun onMainConfig(config: MotionDetectorMainConfig?) {

        // Reads the LiveData's current value rather than the parameter; during dispatch the two
        // are the same object.
        val mainConfig = viewModel.mainConfig.value
        logger.log("Main config: $mainConfig, isEnabled=${mainConfig?.isEnabled}")

        // A null config or a null flag both count as disabled.
        val isEnabled = mainConfig?.isEnabled == true
        binding.enableSwitch.setCheckedSilently(isEnabled)

        updateViewsVisibility(isEnabled)
    }

    private fun setupEnabledSwitch() {

        binding.enableSwitch.setOnCheckedChangeListener(object : CheckedChangeListener() {

            // Holds the last user choice. The error observer flips the switch back to its
            // opposite, and the success observer uses it to show or hide the settings sections.
            var checked = false

            init {
                viewModel.mainResult.error.observe(this@MotionDetectorActivity) {
                    binding.enableSwitch.setCheckedSilently(!checked)
                }
                viewModel.mainResult.value.observe(this@MotionDetectorActivity) {
                    updateViewsVisibility(checked)
                }
            }

            override fun onCheckChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                checked = isChecked

                // The request is tied to viewModel.mainResult, whose value and error LiveData are
                // observed in the init block above.
                createRequest<Void?>().enqueueWithData(viewModel.mainResult) {
                    logger.log("isEnabled switching to: $isChecked")
                    viewModel.applyMainConfig(isChecked)
                }
            }
        })
        observeErrors(viewModel.mainResult)
    }

    private fun setupSensitivityBar() {

        viewModel.sensitivityResult.inProgress.observe(this, ::onSensitivityLoadingChanged)
        viewModel.sensitivityResult.error.observe(this, ::onSensitivityError)

        binding.sensitivitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Progress captured when a drag starts. A release at the same position sends nothing.
            private var progressAtStart: Int = 0
            // Last raw sensitivity sent from this bar. After any successful sensitivity result, if
            // sensitivityConfig's value still differs from this one, it is sent again.
            private var appliedSensitivity: Int = 0

            init {
                viewModel.sensitivityResult.value.observe(this@MotionDetectorActivity) {
                    val currentValue = viewModel.sensitivityConfig.value?.value ?: return@observe
                    if (currentValue != appliedSensitivity) {
                        logger.log("sensitivity update after success: $appliedSensitivity")
                        viewModel.applySensitivity(appliedSensitivity)
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

                // Without a config there are no bounds to map the percent onto, so the release is
                // ignored.
                val sensitivityConfig = viewModel.sensitivityConfig.value ?: return

                val value = binding.sensitivitySeekBar.progress
                logger.log("SeekBar released: $value")

                if (value != progressAtStart) {

                    // With minimum 0 and maximum 10, a progress of 30 gives 3.0, which rounds to
                    // 3.
                    val sensitivity = computeSensitivity(value, sensitivityConfig).roundToInt()
                    logger.log("sensitivity update: $sensitivity")
                    appliedSensitivity = sensitivity

                    val percentText = PlaceholderStrings.getPercentString(this@MotionDetectorActivity, sensitivity)
                    val label = getString(R.string.motionDetector_sensitivity_value_label, percentText)
                    binding.sensitivityTitle.setText(label)

                    viewModel.applySensitivity(sensitivity)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                progressAtStart = binding.sensitivitySeekBar.progress
                logger.log("SeekBar caught: $progressAtStart")
            }

            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                seekBar ?: return
                val sensitivityConfig = viewModel.sensitivityConfig.value ?: return

                if (fromUser) {

                    // Snap the user's position to the nearest sensitivity step
                    val steps = (sensitivityConfig.maximum - sensitivityConfig.minimum).toFloat() / sensitivityConfig.step
                    // Each step covers stepSize percent of the bar. With minimum 0, maximum 10 and
                    // step 2 there are 5 steps of 20, so a drag to 47 becomes round(2.35) * 20 =
                    // 40. Setting progress from code re-enters this callback with fromUser false
                    // whenever the value changes, which refreshes the label.
                    val stepSize = 100F / steps
                    val newValue = (round(value / stepSize) * stepSize).toInt()
                    seekBar.progress = newValue

                    logger.log("SeekBar changed from user: value = $value, newValue=$newValue, " +
                            "stepCount=$steps, absRange=${(sensitivityConfig.maximum - sensitivityConfig.minimum).toFloat()}")
                } else {
                    // Also reached when onSensitivityConfig or onSensitivityError set the
                    // progress. In onSensitivityConfig the label set here is then overwritten.
                    logger.log("SeekBar changed from code: $value")
                    val resId = R.string.motionDetector_sensitivity_value_label
                    val valueString = getString(resId, PlaceholderStrings.getPercentString(this@MotionDetectorActivity, computeSensitivity(value, sensitivityConfig).roundToInt()))
                    binding.sensitivityTitle.setText(valueString)
                }
            }
        })
    }

    private fun onSensitivityLoadingChanged(isLoading: Boolean?) {
        // The spinner is visible only while loading is exactly true; null counts as idle.
        binding.sensitivityProgress.isInvisible = isLoading != true
    }

    private fun onSensitivityError(error: NetworkError) {
        // Moves the bar back to the last known config value before the error snackbar appears.
        viewModel.sensitivityConfig.value?.let { binding.sensitivitySeekBar.progress = sensitivityToPercent(it.value, it).toInt() }
        val resId = R.string.motionDetector_sensitivity_error
        val errText = getString(resId).htmlToSpanned()
        Snackbar.make(binding.sensitivitySeekBar, errText, Snackbar.LENGTH_SHORT).show()
    }

    private fun bindPreview() {

        // Tries the cached image first. A failure, or a load that returns no entry, starts the
        // live preview instead.
        previewCache.loadCachedPreview(viewModel.cameraId, object: PreviewListener {

            override fun onStarted(from: LoadSource, cameraId: String) {
            }

            override fun onFailed(from: LoadSource, cameraId: String) {
                viewModel.cameraPreview.startPreview()
            }

            override fun onLoaded(data: CacheEntry?, cameraId: String, from: LoadSource) {
                if (data != null) {
                    binding.cameraPreview.setImageBitmap(data.bitmap)
                } else {
                    viewModel.cameraPreview.startPreview()
                }
            }
        }, true)

        // Live preview bitmaps replace the cached one as they arrive.
        viewModel.cameraPreview.value.observe(this, ::onPreviewBitmap)
        viewModel.cameraPreview.inProgress.observe(this, ::onPreviewOnline)
        viewModel.cameraPreview.error.observe(this, ::onPreviewError)
    }

    private fun onPreviewBitmap(bitmap: Bitmap?) {
        logger.log("camera preview, ok, $bitmap")
        binding.cameraPreview.setImageBitmap(bitmap)
    }

    private fun onPreviewOnline(isOnlineNow: Boolean?) = with(binding) {
        if (isOnlineNow == true) {
            previewErrorLabel.visibility = View.INVISIBLE
            previewProgress.visibility = View.VISIBLE
            // The placeholder is drawn only when nothing is shown yet, so a cached bitmap stays
            // visible while the live preview loads.
            if (cameraPreview.drawable == null) {
                cameraPreview.setImageResource(R.drawable.vector_preview_online)
            }
        } else {
            // The error label is left unchanged here and is only hidden when the next load starts.
            previewProgress.visibility = View.INVISIBLE
        }
    }

    private fun onPreviewError(e: NetworkError) {
        logger.log("camera preview, error: $e")
        binding.previewErrorLabel.visibility = View.VISIBLE
    }

    private fun setupZoneButton() {
        binding.editMotionAreaButton.setOnClickListener(::openZoneScreen)
    }

    /**
     * The unused View parameter lets this method be passed as a click listener reference.
     */
    private fun openZoneScreen(ignored: View) {
        val intent = Intent(this, MotionDetectorZoneActivity::class.java)
        startActivity(intent)
    }

    private fun updateViewsVisibility(isEnabled: Boolean) {
        logger.log("updateViewsVisibility: $isEnabled")
        // The sensitivity and zone sections need both their config to be loaded and the isEnabled
        // argument. The edit button instead follows mainConfig's stored flag, not the argument.
        binding.sensitivityLayout.setVisible(viewModel.sensitivityConfig.value != null && isEnabled)
        binding.editMotionAreaButton.isInvisible = viewModel.mainConfig.value?.isEnabled != true
        listOf(binding.zoneHeader, binding.zoneLayout).forEach { it.setVisible(viewModel.zoneConfig.value != null && isEnabled) }
    }
}
