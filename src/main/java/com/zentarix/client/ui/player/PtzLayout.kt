/*
 * Inflates a pan-tilt-zoom control panel and shows only the controls in the given PtzFeature set,
 * sending their clicks to a PtzController. It also watches touches for fling gestures and reports
 * them to a callback. Its progress indicator is timed from showProgress, so hideProgressAfterDelay
 * keeps it on screen for at least three seconds. Until setup runs, no control has a click listener
 * and no fling is detected.
 */
package com.zentarix.client.ui.player

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import com.extcam.cameraviewer.R
import com.zentarix.sdk.network.data.v4.camera.PtzFeature

class PtzLayout : FrameLayout {

    companion object
    
    private val progressBar: View
    private val zoomWrapper: View
    private val zoomInButton: View
    private val zoomOutButton: View
    private val homeButton: View
    private val arrowDownButton: View
    private val arrowUpButton: View
    private val arrowRightButton: View
    private val arrowLeftButton: View
    private val ptzWrapper: ViewGroup
    private var gestureDetector: GestureDetectorCompat? = null

    /**
     * Both constructors inflate the same layout and fill every view field, so all non-null vals
     * are set whichever one runs. Being clickable makes super.onTouchEvent consume the whole touch
     * stream, so the detector also receives the later events of a fling.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ptz_layout, this)
        progressBar = findViewById(R.id.progressBar)
        zoomWrapper = findViewById(R.id.ptz_zoom_wrapper)
        zoomInButton = findViewById(R.id.ptz_zoom_in)
        zoomOutButton = findViewById(R.id.ptz_zoom_out)
        homeButton = findViewById(R.id.ptz_home)
        arrowDownButton = findViewById(R.id.ptz_arrow_down)
        arrowUpButton = findViewById(R.id.ptz_arrow_up)
        arrowRightButton = findViewById(R.id.ptz_arrow_right)
        arrowLeftButton = findViewById(R.id.ptz_arrow_left)
        ptzWrapper = findViewById(R.id.ptz_wrapper)
        isClickable = true
    }

    /**
     * Same body as the two-argument constructor, so a change to one must be copied to the other.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ptz_layout, this)
        progressBar = findViewById(R.id.progressBar)
        zoomWrapper = findViewById(R.id.ptz_zoom_wrapper)
        zoomInButton = findViewById(R.id.ptz_zoom_in)
        zoomOutButton = findViewById(R.id.ptz_zoom_out)
        homeButton = findViewById(R.id.ptz_home)
        arrowDownButton = findViewById(R.id.ptz_arrow_down)
        arrowUpButton = findViewById(R.id.ptz_arrow_up)
        arrowRightButton = findViewById(R.id.ptz_arrow_right)
        arrowLeftButton = findViewById(R.id.ptz_arrow_left)
        ptzWrapper = findViewById(R.id.ptz_wrapper)
        isClickable = true
    }

    /**
     * The same wrapper that setup and setLayoutSize act on.
     */
    val layout: View
        get() = ptzWrapper

    /**
     * Set to the current time by showProgress and reset to zero by hideProgress.
     */
    private var lastShownTime = 0L

    /**
     * Скрыть прогрес бар, если он должен быть виден хотя-бы 3 секунды и прошло меньше с момента отображения.
     */
    fun hideProgressAfterDelay() {
        // Example: shown 1200 ms ago gives dT 1200, so hideProgress is posted 1800 ms later. Shown
        // 5000 ms ago, or a zero lastShownTime, hides at once.
        val dT = System.currentTimeMillis() - lastShownTime
        if (dT < 3_000L) {
            postDelayed(::hideProgress, 3_000L - dT)
        } else {
            hideProgress()
        }
    }

    fun hideProgress() {
        lastShownTime = 0L
        progressBar.visibility = GONE
    }

    fun setup(availableButtons: Collection<PtzFeature>?, helper: PtzController, flingListener: () -> Unit) {
        // Every child is hidden first, so repeated calls start clean. A null set leaves all
        // controls hidden and installs no new gesture detector.
        for (i in 0 until ptzWrapper.childCount) {
            ptzWrapper.getChildAt(i).visibility = GONE
        }
        if (availableButtons == null) return
        if (availableButtons.contains(PtzFeature.HOME)) {
            homeButton.visibility = VISIBLE
            homeButton.setOnClickListener { helper.goHome() }
        }
        if (availableButtons.contains(PtzFeature.RELATIVE_ZOOM)) {
            // Zoom reveals its wrapper group rather than the two buttons themselves.
            zoomWrapper.visibility = VISIBLE
            zoomOutButton.setOnClickListener { helper.zoomOut() }
            zoomInButton.setOnClickListener { helper.zoomIn() }
        }
        if (availableButtons.contains(PtzFeature.PAN)) {
            arrowLeftButton.visibility = VISIBLE
            arrowRightButton.visibility = VISIBLE
            arrowLeftButton.setOnClickListener { helper.moveLeft() }
            arrowRightButton.setOnClickListener { helper.moveRight() }
        }
        if (availableButtons.contains(PtzFeature.TILT)) {
            arrowDownButton.visibility = VISIBLE
            arrowUpButton.visibility = VISIBLE
            arrowUpButton.setOnClickListener { helper.moveUp() }
            arrowDownButton.setOnClickListener { helper.moveDown() }
        }

        // Each call replaces any earlier detector and its callback.
        gestureDetector = GestureDetectorCompat(context, FlingGestureListener(flingListener))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector only observes, and FrameLayout's own handling decides the returned value.
        gestureDetector?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    fun setLayoutSize(width: Int, height: Int, topPadding: Int) {
        // Without layout params, neither size nor padding changes.
        val params = ptzWrapper.layoutParams ?: return
        if (width > 0 && height > 0) {
            params.width = width
            params.height = height
        } else {
            // -1 is MATCH_PARENT, so a zero or negative size such as (0, 400) makes the wrapper
            // fill this layout.
            params.width = -1
            params.height = -1
        }
        ptzWrapper.layoutParams = params
        ptzWrapper.setPadding(0, topPadding, 0, 0)
    }

    private class FlingGestureListener(private val flingListener: (() -> Unit)?) : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Any fling fires the callback, whatever its direction or speed.
            flingListener?.invoke()
            return true
        }

        /**
         * Returning true on down lets GestureDetector keep tracking the gesture so onFling can
         * fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    fun showProgress() {
        lastShownTime = System.currentTimeMillis()
        progressBar.visibility = VISIBLE
    }
}
