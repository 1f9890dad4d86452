/*
 * Lets the user edit a camera's motion detector zone grid over a live or cached camera preview and
 * save it. onCreate inflates the layout, then builds the view model through a Koin factory, binds
 * the zone config to the grid, loads the preview and wires buttons, menu and zoom, in that order,
 * since each step uses the lateinit view model. Three preview LiveData streams drive one
 * visibility routine. Saving enqueues a request that applies the grid data and finishes the
 * activity when zoneResult emits.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.graphics.Matrix
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.cache.CacheEntry
import app.preview.PreviewListener
import app.ui.binding.MotionDetectorZoneBinding
import app.ui.binding.MotionDetectorZoneSettingsBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.ConfirmBackActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZoneConfig
import com.otaliastudios.zoom.ZoomEngine
import logging.Logger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf
import viewmodel.MotionDetectorViewModelFactory
import app.preview.PreviewManager
import org.koin.android.ext.android.inject

class MotionDetectorZoneActivity : ConfirmBackActivity() {

    /**
     * The logger is resolved from Koin only on first access, and the synchronized lazy makes every
     * later access return that same instance.
     */
    private val presenterLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<Logger>(Logger::class, null, null)
    }
    private val logger get() = presenterLazy.value
    private val previewCache: PreviewManager by inject()

    private lateinit var viewModel: MotionDetectorViewModel

    private lateinit var binding: MotionDetectorZoneSettingsBinding
    private lateinit var previewBinding: MotionDetectorZoneBinding

    /**
     * Progress wins over a bitmap, and a bitmap wins over an error. If none of the three holds,
     * both views keep their current visibility.
     */
    private fun updatePreviewVisibility() {
        if (viewModel.cameraPreview.inProgress.value == true) {
            previewBinding.previewErrorLabel.visibility = View.GONE
            previewBinding.previewProgress.visibility = View.VISIBLE
        } else if (viewModel.cameraPreview.liveData.value != null) {
            previewBinding.previewErrorLabel.visibility = View.GONE
            previewBinding.previewProgress.visibility = View.GONE
        } else if (viewModel.cameraPreview.error.value != null) {
            previewBinding.previewErrorLabel.visibility = View.VISIBLE
            previewBinding.previewProgress.visibility = View.GONE
        }
    }

    private fun initViewModel() {

        // The same camera id goes to the factory and to the CameraPreviewLiveData taken from the
        // "MotionDetector" scope.
        val cameraId = getDefaultCameraContext().getCameraId()
        val scope = getKoin().getScope("MotionDetector")
        val factory: MotionDetectorViewModelFactory = getKoin().get(MotionDetectorViewModelFactory::class, null) {
            parametersOf(cameraId, scope.get<CameraPreviewLiveData>(CameraPreviewLiveData::class, null) { parametersOf(cameraId) })
        }
        // ViewModelProvider hands back an existing view model for this owner after a configuration
        // change, so the factory's parameters take effect only on first creation.
        viewModel = ViewModelProvider(
            this, factory
        ).get(MotionDetectorViewModel::class.java)
        logger.log("Camera id received : ${viewModel.cameraId}")
    }

    private fun setupViews() {
        initToolbar()
        setTitle(R.string.motionDetector_zoneSettings_title)
        setActionBarColorRes(R.color.grey_app_bar)


        // These bindings are nullable because the views exist only in some layout configurations,
        // so each listener is set only when its view is present.
        binding.switchToFullscreenButton?.setOnClickListener {
            showOverlay(false)
        }

        binding.clearSelectionButton?.setOnClickListener {
            previewBinding.gridView.clearGrid()
        }

        binding.refreshPreviewButton?.setOnClickListener {
            viewModel.stopPreview()
        }

        // Posting defers the measurement until after layout. Before layout the sizes read in
        // positionLegend are still zero.
        binding.legendLayout?.post { positionLegend() }
        // The legend is shown only while the preview is not zoomed in.
        previewBinding.gridZoomLayout.engine.addListener(object : ZoomEngine.Listener {
            // Remembering the last state means showLegend runs only when the zoom crosses 1.0, not
            // on every matrix update.
            var legendShown = true
            override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
                val value = engine.zoom <= 1.0f
                if (value != legendShown) {
                    showLegend(value)
                    legendShown = value
                }
            }

            override fun onIdle(engine: ZoomEngine) {
            }
        })

    }

    private fun showLegend(value: Boolean) {
        binding.legendLayout?.let {
            logger.log("showLegend: " + value)
            if (value) {
                it.visibility = View.VISIBLE
            } else {
                binding.legendLayout?.visibility = View.GONE
            }
        }
    }

    // Moves the legend below the bottom edge of the scaled preview image.
    private fun positionLegend() {
        // This is the layout's vertical centre plus half the image height scaled to the layout's
        // width. For example, top 100, height 600, width 800 and a 400x300 preview give 100 + 300
        // + 800/400*300/2 = 700.
        val resultY =
            previewBinding.gridZoomLayout.top + previewBinding.gridZoomLayout.height / 2f + previewBinding.gridZoomLayout.width / previewBinding.cameraPreview.width.toFloat() * previewBinding.cameraPreview.height.toFloat() / 2f


        val heightInPx = Math.round(resultY)

        val layoutParams = binding.legendLayout!!.layoutParams as RelativeLayout.LayoutParams
        // The offset is added to the existing margin, so each call pushes the legend further down.
        layoutParams.topMargin += heightInPx

        binding.legendLayout!!.layoutParams = layoutParams
    }

    private fun setupPreviewCallbacks() {
        // When the cached load fails, a placeholder is shown and a live preview starts. When the
        // load succeeds with no entry, a live preview starts as well.
        previewCache.loadCachedPreview(
            viewModel.cameraId,
            object : PreviewListener {
                override fun onFailed(source: PreviewListener.LoadSource?, url: String?) {
                    previewBinding.cameraPreview.setImageResource(R.drawable.vector_preview_online)
                    viewModel.cameraPreview.startPreview()
                }

                override fun onStarted(source: PreviewListener.LoadSource?, url: String?) {

                }

                override fun onLoaded(entry: CacheEntry?, url: String?, source: PreviewListener.LoadSource?) {
                    entry?.let { viewModel.updateBitmap(it.bitmap)} ?: viewModel.cameraPreview.startPreview()
                }

            }, true
        )

        // Each new bitmap is drawn and the visibility is recomputed. The inProgress and error
        // observers below do the same recompute.
        viewModel.cameraPreview.liveData.observe(this) {
            logger.log("camera preview, ok, $it")
            previewBinding.cameraPreview.setImageBitmap(it)
            updatePreviewVisibility()
        }

        viewModel.cameraPreview.inProgress.observe(this) {
            updatePreviewVisibility()
        }

        viewModel.cameraPreview.error.observe(this) { e: NetworkError ->
            logger.log("camera preview, error: " + e)
            updatePreviewVisibility()
        }
    }

    private fun observeViewModel() {
        // A null config is ignored, so the grid keeps whatever it currently shows.
        viewModel.zoneConfig.observe(this) { zones: MotionDetectorZoneConfig? ->
            if (zones == null) {
                return@observe
            }

            val zonesValue = zones.value

            previewBinding.gridView.setGrid(zonesValue)
        }
    }

    override fun onDiscard() {
        finish()
    }

    override fun onSave() {


        // The activity closes once zoneResult emits, which happens after the request below
        // completes.
        val observer = Observer<Void?> {
            finish()
        }
        viewModel.zoneResult.liveData.observe(this,  observer)

        observeErrors(viewModel.zoneResult)

        val request = createRequest<Void?>()

        // The block sends the grid's current cells through viewModel.applyZone, and its outcome
        // lands in zoneResult for the observer and observeErrors.
        request.enqueueWithData(viewModel.zoneResult) {
            logger.log("zone update: ${previewBinding.gridView.data.convertToString()}")
            viewModel.applyZone(previewBinding.gridView.data)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // On TV the landscape lock is applied before any layout is inflated.
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        binding = MotionDetectorZoneSettingsBinding.inflate(layoutInflater)
        previewBinding = binding.motionDetectorZone
        setContentView(binding.root)


        // The legend is a fixed, non-interactive 1x1 grid with its single cell selected, so it
        // shows what a selected zone cell looks like.
        binding.legendGridView?.apply {
            setGridSize(1, 1)
            setCell(0, 0, true)
            setGridEnabled(false)
        }

        initViewModel()
        observeViewModel()
        setupPreviewCallbacks()
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.motion_detector_zone_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var handled = true
        when (item.itemId) {
            // Clear empties the grid, minimize calls showOverlay(true) and refresh restarts the
            // repeating preview. Any other item falls through to the superclass.
            R.id.action_clear -> previewBinding.gridView.clearGrid()
            R.id.action_minimize -> showOverlay(true)
            R.id.action_refresh_preview -> viewModel.cameraPreview.startRepeating()
            R.id.action_save -> onSave()
            else -> handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    override fun onResume() {
        super.onResume()
        // Repeating preview refresh restarts every time the activity resumes.
        viewModel.cameraPreview.startRepeating()
    }

    private fun showOverlay(showOverlay: Boolean) {
        // The orientation set here is released after 5000 ms by a callback posted on the preview
        // view.
        AppUtils.ScreenOrientationLock.setOrientation(this, showOverlay)
        previewBinding.cameraPreview.postDelayed({ AppUtils.ScreenOrientationLock.unlockOrientation(this) }, 5 * 1000)
    }

    companion object
}
