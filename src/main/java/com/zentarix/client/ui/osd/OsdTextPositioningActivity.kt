/*
 * Lets the user drag the camera-name and date/time overlay labels across a camera preview image
 * and saves their positions as OSD coordinates. onCreate reads the camera id, sizes the preview
 * from the cached bitmap, then builds one LabelPositionController per label and binds the view
 * model. View model label points are scaled into pixel margins by updatePosition; when a drag
 * ends, toLabelPoint scales the margins back and hands them to the view model. Applying changes is
 * reported through applyStateLive, which drives a progress dialog, an error dialog or finishing.
 */
package com.zentarix.client.ui.osd

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.di.CameraPreviewViewModelFactory
import com.zentarix.client.ui.ConfirmBackActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.widget.ActiveStateProvider
import com.zentarix.sdk.network.networkcall.CallStatusListener
import app.core2.Coords
import app.core2.createOsdProgressDialog
import app.core2.createOsdSettingsErrorDialog
import app.preview.PreviewManager
import app.core2.PositionedPoint
import app.ui.binding.OsdPositioningBinding
import logging.Logger
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class OsdTextPositioningActivity : ConfirmBackActivity(), ActiveStateProvider {

    private lateinit var bind: OsdPositioningBinding
    private lateinit var viewModel: OsdTextPositioningViewModel
    private lateinit var cameraNameController: LabelPositionController
    private lateinit var dateTimeController: LabelPositionController

    // Dialog
    private var progressDialog: MaterialDialog? = null

    // Keeps the moved state of the labels across activity recreation.
    private var restoredMoved = false

    private val previewCache: PreviewManager by lazy { get<PreviewManager>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before the controllers exist, so isActive still reports labels moved before a
        // rotation or process recreation.
        restoredMoved = savedInstanceState?.getBoolean(MOVED_TAG) ?: false

        bind = OsdPositioningBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // The controllers and view model are never created on this path, which is why
        // onSaveInstanceState checks that they are initialized.
        val cameraId: String = intent.getStringExtra(CAMERA_TAG) ?: run {
            finish()
            return
        }

        // Gives the preview the same transition name as the view it was opened from, put into the
        // intent by createTransitionOptions, so the shared-element animation can match them.
        intent.getStringExtra(TRANSITION_TAH)?.let { transitionName ->
            bind.previewImage.transitionName = transitionName
        }

        bind.previewImage.setImageBitmap(previewCache.getCachedPreview(cameraId))

        configureViews(cameraId)
        initViewModel(cameraId)
    }

    /**
     * True once either label has been dragged in this instance or in a saved one; the confirm menu
     * uses it to choose between applying changes and just finishing.
     */
    override fun isActive(): Boolean =
        (restoredMoved || cameraNameController.isMoved || dateTimeController.isMoved)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guards against the early finish in onCreate, where isActive would throw on the
        // uninitialized lateinit controllers.
        if (::cameraNameController.isInitialized && ::dateTimeController.isInitialized) {
            outState.putBoolean(MOVED_TAG, isActive())
        }
    }

    override fun onDiscard() {
        finish()
    }

    override fun onSave() {
        viewModel.applyChanges()
    }

    override fun finish() {
        // RESULT_OK is set on every finish, including after a discard.
        setResult(Activity.RESULT_OK)
        // Dropping all pending callbacks keeps the delayed apply-state handling from showing a
        // dialog after the activity has finished.
        mainHandler.removeCallbacksAndMessages(null)
        progressDialog?.cancel()
        super.finish()
    }

    private fun configureViews(cameraId: String) {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)

        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val metrics = resources.displayMetrics
        // Long side over short side; 1920x1080 gives about 1.78 and is not small, while 1024x768
        // gives about 1.33 and counts as small.
        val isSmallScreen = Math.max(metrics.heightPixels, metrics.widthPixels).toDouble() /
                Math.min(metrics.heightPixels, metrics.widthPixels) <= 1.4

        val cachedBitmap = previewCache.getCachedPreview(cameraId)
        val currentLayoutParams = bind.previewImage.layoutParams as ConstraintLayout.LayoutParams
        // In portrait or on near-square screens a landscape bitmap, or no bitmap, wraps its height
        // and a portrait bitmap wraps its width; on wide landscape screens the choice is reversed,
        // so the image fits along the tighter side.
        if (isPortrait || isSmallScreen) {
            if (cachedBitmap == null) {
                currentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else if (cachedBitmap!!.getWidth() > cachedBitmap!!.getHeight()) {
                currentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                currentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            if (cachedBitmap == null) {
                currentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else if (cachedBitmap!!.getWidth() > cachedBitmap!!.getHeight()) {
                currentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                currentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        bind.previewImage.requestLayout()

        bind.toolbar.apply {
            setNavigationIcon(R.drawable.vector_arrow_back)
            inflateMenu(R.menu.osd_text_positioning)
            setNavigationOnClickListener { onBackPressed() }
            setOnMenuItemClickListener { menuItem: MenuItem? ->
                when (menuItem?.itemId) {
                    R.id.confirm -> {
                        // With no label moved there is nothing to apply, so confirm simply closes.
                        if (isActive()) {
                            onSave()
                        } else {
                            finish()
                        }
                    }
                    R.id.from_fullscreen -> {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
                true
            }
        }

        bind.fullscreenToLandscape?.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // Draggable label
        cameraNameController = LabelPositionController(bind.name, bind.previewImage)
        dateTimeController = LabelPositionController(bind.date, bind.previewImage)

        bind.reload?.setOnClickListener {
            viewModel.refresh()
        }

        bind.previewImage.setOnClickListener {
            // A tap retries loading only while no preview bitmap is loaded.
            if (viewModel.previewBitmap.value.value == null) {
                viewModel.refresh()
            }
        }

        bind.previewError.setOnClickListener {
            viewModel.refresh()
        }

        // Updating ViewModel
        cameraNameController.onDragEnd = {
            viewModel.nameDisplay.value?.also { label ->
                val updatedPoint = cameraNameController.toLabelPoint(label.inCoords)
                // Runs only when the view model already has a name label, since its coordinate
                // space is needed to scale the margins back.
                viewModel.setNamePosition(updatedPoint)
            }
        }
        dateTimeController.onDragEnd = {
            viewModel.dateDisplay.value?.also { label ->
                val updatedPoint = dateTimeController.toLabelPoint(label.inCoords)
                // The same conversion as for the name label, but from the date label's margins.
                viewModel.setDatePosition(updatedPoint)
            }
        }
    }

    private fun initViewModel(cameraId: String) {
        // The live data is taken from the "OSD" Koin scope keyed by the camera id and passed with
        // it to the factory.
        val scope = getKoin().getScope("OSD")
        val factory = get<CameraPreviewViewModelFactory> {
            parametersOf(cameraId, scope.get<CameraPreviewLiveData> { parametersOf(cameraId) })
        }
        viewModel =
            ViewModelProvider(this, factory).get(OsdTextPositioningViewModel::class.java)

        viewModel.nameDisplay.observe(this@OsdTextPositioningActivity, { labelPoint ->
            cameraNameController.view.isVisible = labelPoint != null
            labelPoint?.also {
                cameraNameController.updatePosition(it)
            }
        })
        viewModel.dateDisplay.observe(this@OsdTextPositioningActivity, { labelPoint ->
            dateTimeController.view.isVisible = labelPoint != null
            labelPoint?.also {
                dateTimeController.updatePosition(it)
            }
        })
        viewModel.previewBitmap.value.observe(this@OsdTextPositioningActivity, { bitmap ->
            bind.previewImage.setImageBitmap(bitmap)
            if (bitmap != null) {
                // A loaded bitmap clears any earlier error view; a null bitmap leaves it as it is.
                bind.previewError.isVisible = false
            }
        })
        viewModel.previewBitmap.error.observe(this@OsdTextPositioningActivity, { error ->
            if (error != null) {
                // An error is shown only if no bitmap is loaded, so a failed refresh keeps an
                // older preview visible.
                if (viewModel.previewBitmap.value.value == null) {
                    bind.previewError.isVisible = true
                }
            }
        })
        viewModel.previewBitmap.inProgress.observe(this@OsdTextPositioningActivity, { isLoading ->
            if (isLoading) {
                bind.previewProgress.isVisible = true
                // Starting a load hides the error view so the progress indicator appears alone.
                bind.previewError.isVisible = false
            } else {
                bind.previewProgress.isVisible = false
            }
        })

        viewModel.applyStateLive.observe(this@OsdTextPositioningActivity) { state ->
            if (state == null) {
                return@observe
            }
            // Each state is handled 32 ms later on the main handler rather than inside the
            // observer.
            mainHandler.postDelayed({
                when (state.status) {
                    CallStatusListener.CallStatus.PREPARED -> {
                        progressDialog?.cancel()
                        val dialog = this@OsdTextPositioningActivity.createOsdProgressDialog()
                        dialog.show()
                        progressDialog = dialog
                    }
                    CallStatusListener.CallStatus.SUCCEEDED -> {
                        finish()
                    }
                    CallStatusListener.CallStatus.FAILED -> {
                        // The error dialog replaces the progress dialog only when one is showing;
                        // otherwise a failure changes nothing on screen.
                        progressDialog?.let {
                            it.cancel()
                            val dialog = this@OsdTextPositioningActivity.createOsdSettingsErrorDialog()
                            dialog.show()
                            progressDialog = dialog
                        }
                    }
                    else -> {
                    }
                }
            }, 32)
        }
    }

    /**
     * Lets the user drag a label over the anchor view and converts its margins
     * to and from OSD coordinates.
     */
    class LabelPositionController(
        val view: View,
        val anchorView: View
    ) : View.OnTouchListener, KoinComponent {
        /**
         * Touch point and layout params captured on ACTION_DOWN; each move is measured from them,
         * and they are cleared on ACTION_UP or ACTION_CANCEL.
         */
        private var touchStartX: Int? = null
        private var touchStartY: Int? = null
        private var startParams: ConstraintLayout.LayoutParams? = null

        var onDragEnd: (() -> Unit)? = null
        private var onDragStart: (() -> Unit)? = null

        private val positionLogger by inject<Logger>()

        /**
         * Set by the first move and never reset.
         */
        var isMoved = false
            private set

        init {
            view.setOnTouchListener(this)
        }

        fun updatePosition(pointInfo: PositionedPoint) {
            // Posted to the anchor so its width and height are measured before being used to scale
            // the margins.
            anchorView.post {
                val currentLayoutParams = view.layoutParams as ConstraintLayout.LayoutParams

                // Horizontal changes
                val labelLeftMargin =
                    computeMargin(anchorView.width, pointInfo.inCoords.maxX, pointInfo.x)
                // The scaled margin is used as is, so the displayed position matches the one
                // converted back on drag end.
                currentLayoutParams.leftMargin = labelLeftMargin
                positionLogger.log("positionLabel, leftMargin = ${currentLayoutParams.leftMargin}")

                // Vertical changes
                val labelTopMargin =
                    computeMargin(anchorView.height, pointInfo.inCoords.maxY, pointInfo.y)
                // The y coordinate counts up from the bottom of the anchor: with height 600, maxY
                // 300 and y 50, the scaled value is 100 and topMargin becomes 500.
                currentLayoutParams.topMargin = anchorView.height - labelTopMargin

                view.requestLayout()
            }
        }

        /**
         * Inverse of updatePosition: with anchor 800x600, maxX 400, maxY 300, leftMargin 200 and
         * topMargin 500, x = 200*400/800 = 100 and y = 300 - 500*300/600 = 50. Negative results
         * become 0.
         */
        fun toLabelPoint(inCoords: Coords): PositionedPoint {
            val currentLayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
            val x = computeMargin(inCoords.maxX, anchorView.width, currentLayoutParams.leftMargin.toFloat())
                .toFloat()
                .takeIf { it >= 0 }
                ?: 0f
            val y = ((1f * computeMargin(inCoords.maxY, anchorView.height, anchorView.height.toFloat())) -
                computeMargin(inCoords.maxY, anchorView.height, currentLayoutParams.topMargin.toFloat()))
                .takeIf { it >= 0 }
                ?: 0f
            return PositionedPoint(x, y, inCoords)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = event.x.toInt()
                    touchStartY = event.y.toInt()
                    // Moves add to the margins held in these params.
                    startParams = view.layoutParams as ConstraintLayout.LayoutParams
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchStartX = null
                    touchStartY = null
                    startParams = null
                    // Stop drag
                    onDragEnd?.invoke()
                }
                MotionEvent.ACTION_MOVE -> {
                    val maxAncY = this@LabelPositionController.anchorView.y
                    val maxAncBottomY = this@LabelPositionController.anchorView.bottom
                    val maxAncX = this@LabelPositionController.anchorView.x
                    val maxAncRightX = this@LabelPositionController.anchorView.right

                    val dX: Float = event.x - touchStartX!!
                    val dY: Float = event.y - touchStartY!!

                    val sanitizedLayoutParams = startParams!!
                    // The drag offset is rounded up and added to the margins held at touch-down.
                    val left = sanitizedLayoutParams.leftMargin + Math.ceil(dX.toDouble()).toInt()
                    val top = sanitizedLayoutParams.topMargin + Math.ceil(dY.toDouble()).toInt()

                    val width = view.width
                    val height = view.height

                    // Which anchor edges the label would cross: top, bottom, left, right
                    val tr = view.y + dY < maxAncY
                    val br = view.bottom + dY > maxAncBottomY
                    val bl = view.x + dX < maxAncX
                    val tl = view.right + dX > maxAncRightX

                    // For a crossing of the top or bottom edge together with the right edge, the
                    // left margin is also pinned to the right limit.
                    val newLeft = if ((tr && tl) || (br && tl)) {
                        (maxAncRightX - maxAncX - width).toInt()
                    } else {
                        left
                    }

                    when {
                        // A vertical edge takes priority: the label is pinned to the top (margin
                        // 0) or to the bottom (anchor height minus label height), and only the
                        // horizontal value above applies.
                        tr -> {
                            sanitizedLayoutParams.leftMargin = newLeft
                            sanitizedLayoutParams.topMargin = 0
                        }
                        br -> {
                            sanitizedLayoutParams.leftMargin = newLeft
                            sanitizedLayoutParams.topMargin = (maxAncBottomY - maxAncY - height).toInt()
                        }
                        bl -> {
                            sanitizedLayoutParams.leftMargin = 0
                            sanitizedLayoutParams.topMargin = top
                        }
                        tl -> {
                            // With anchor x 0, right 800 and a label 120 wide, the left margin is
                            // held at 680.
                            val maxLeft = (maxAncRightX - maxAncX - width).toInt()
                            sanitizedLayoutParams.leftMargin = maxLeft
                            sanitizedLayoutParams.topMargin = top
                        }
                        else -> {
                            sanitizedLayoutParams.leftMargin = left
                            sanitizedLayoutParams.topMargin = top
                        }
                    }

                    view.requestLayout()

                    isMoved = true

                    // Notify about drag start
                    val dragStart = onDragStart
                    if (dragStart != null) {
                        view.post {
                            dragStart.invoke()
                        }
                    }
                }
            }
            // Consuming every event keeps the move and up events coming to this listener for the
            // whole drag.
            return true
        }

        /**
         * Compute a position for label
         * @param topValue Value to which we are scaling
         * @param bottomValue Value from which we are scaling
         * @param label Original value start to scale
         * @return return scaled label
         */
        private fun computeMargin(topValue: Int, bottomValue: Int, label: Float): Int {
            // Float division, so a zero bottomValue gives infinity or NaN rather than throwing;
            // after toInt a NaN becomes 0 and infinity is clamped to the Int range. Conversion
            // truncates toward zero.
            val rateProportion = 1f * topValue / bottomValue
            return (label * rateProportion).toInt()
        }
    }

    companion object {
        private const val CAMERA_TAG = "camera_tag"
        private const val TRANSITION_TAH = "transition_tah"
        private const val MOVED_TAG = "moved_tag"

        /**
         * Carries only the camera id; without it the activity finishes as soon as it is created.
         */
        fun createIntent(from: Activity, cameraId: String) =
            Intent(from, OsdTextPositioningActivity::class.java).apply {
                putExtra(CAMERA_TAG, cameraId)
            }

        fun createTransitionOptions(
            from: Activity,
            transitionView: View,
            textPositioningActivityStartIntent: Intent
        ) =
            ViewCompat.getTransitionName(transitionView)!!.also { transitionName ->
                textPositioningActivityStartIntent.putExtra(TRANSITION_TAH, transitionName)
            }.let { transitionName ->
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    from,
                    transitionView,
                    ViewCompat.getTransitionName(transitionView)!!
                )
            }
    }
}
