/*
 * Plays an animation cut from a vertical sprite sheet, a bitmap whose frames are stacked top to
 * bottom, inside a ratio-sized image view. setSpriteSheet records the sheet and its frame height
 * and waits for the first measure if needed. startAnimation then either shows a single-frame sheet
 * as it is or starts a FrameAnimator on a background thread. That thread slices the sheet into
 * JPEG-encoded frames once, then cycles through them, decoding one per frameDelay and posting it
 * to the main thread. The image setters, detaching and hiding stop the thread, and
 * setVisibility(VISIBLE) restarts the kept sheet.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.zentarix.client.ui.events

import org.koin.mp.KoinPlatformTools
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.KoinComponent
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import app.cache.ActiveBitmapStatistic
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.widget.RatioSizedImageView
import logging.Logger
import app.preview.EventPreviewParams
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

/**
 * Extension of [RatioSizedImageView] that handles showing of frame-animations.
 * If you are using sprite sheet for the frame selection then use [SpriteAnimationView.setSpriteSheet]
 * to load it properly, otherwise - control it directly.
 *
 * By default animation timeout is taken from [EventPreviewParams]
 */
class SpriteAnimationView: RatioSizedImageView,
    KoinComponent {
    /**
     * Frames decoded on the animation thread are posted through this handler, so the view is
     * updated only on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Milliseconds the animation thread sleeps between frames; fixed when the view is created.
     */
    private var frameDelay: Int
    private var frameWidth = 0
    private var frameHeight = 0
    private var frameCount = 0

    /**
     * The sheet being shown, kept together with frameCount so that setVisibility can restart it.
     */
    private var currentBitmap: Bitmap? = null

    private val bitmapStatisticLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        koinScope.get<ActiveBitmapStatistic>(ActiveBitmapStatistic::class, null, null)
    }

    /**
     * Both are set together in startAnimation and cleared together in stopAnimation; a non-null
     * animationThread is how setSpriteSheet and the layout listener tell that an animation is
     * running.
     */
    private var animator: FrameAnimator? = null
    private var animationThread: Thread? = null

    private val logLazy = lazy(KoinPlatformTools.defaultLazyMode()) { koinScope.get<Logger>(Logger::class, null, null) }

    /**
     * Flag indicating that view was measured.
     */
    private var measured = false
    /**
     * Created on first access of [locker].
     */
    private var lockObject: Any? = null

    init {
        val userDataCache: UserDataCache = koinScope.get<UserDataCache>(UserDataCache::class, null, null)
        val debugEventsConfig = userDataCache.debugEventsConfig
        // A positive animationDelay from the debug events config wins; zero, a negative value or a
        // missing config falls back to EventPreviewParams, so a debug delay of 0 keeps the
        // default.
        frameDelay = debugEventsConfig?.animationDelay?.takeIf { it > 0 }
            ?: EventPreviewParams.fromContext(context).animationDelay
    }

    /**
     * Uses the view's own scope when it is a KoinScopeComponent, otherwise Koin's root scope; the
     * init block, the bitmap statistic and the logger all resolve through it.
     */
    private val koinScope
        get() = when (val component: Any = this) {
            is KoinScopeComponent -> component.scope
            else -> getKoin().scopeRegistry.rootScope
        }

    private val bitmapStatistic
        get() = bitmapStatisticLazy.value

    /**
     * Synchronized blocks lock on the returned [Unit], which is shared by all instances.
     */
    private val locker: Unit
        get() {
            if (lockObject == null) {
                lockObject = Any()
            }
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Goes straight to the superclass setter, so showing a frame does not pass through the
     * overridden setImageBitmap, which would stop the animation.
     */
    private fun setBitmapInternal(bitmap: Bitmap) {
        synchronized(locker) {
            super.setImageBitmap(bitmap)
        }
    }

    /**
     * The frame count is recomputed from the sheet: a 200x600 sheet with frameHeight 200 gives 3
     * frames and starts a FrameAnimator, while frameHeight 0 makes the whole sheet a single frame.
     */
    private fun startAnimation(bitmap: Bitmap, frameWidth: Int, frameHeight: Int) {
        synchronized(locker) {
            val singleFrameHeight =
                if (frameHeight > 0) frameHeight else bitmap.height

            val frameCount = bitmap.height / singleFrameHeight

            // A single frame is shown as a static image and no thread is started.
            if (frameCount <= 1) {
                setBitmapInternal(bitmap)
                return
            }

            animator = FrameAnimator(bitmap, frameCount, frameWidth, singleFrameHeight)
            // The thread belongs to the class-wide threadGroup and runs the animator until it
            // stops or its loop condition fails.
            animationThread = Thread(
                    threadGroup,
                    animator
            )
            animationThread!!.start()
        }
    }

    fun setSpriteSheet(bitmap: Bitmap?, frameCount: Int) {
        synchronized(locker) {
            // Stored before the null and count checks, so a null bitmap or a non-positive count is
            // remembered too, and a later setVisibility(VISIBLE) just returns here again.
            currentBitmap = bitmap
            this.frameCount = frameCount

            if (bitmap == null || frameCount <= 0) {
                return
            }

            logLazy.value.apply { "New bitmap width = ${bitmap.width}, heigh = ${bitmap.height}".also { log(it) } }

            frameWidth = bitmap.width
            // Integer division: a 200x600 bitmap with frameCount 3 gives 200x200 frames, but a
            // sheet 2 pixels high split into 5 frames gives a height of 0, which returns below
            // without starting.
            frameHeight = bitmap.height / frameCount

            logLazy.value.apply { "New bitmap single frame width = $frameWidth, heigh = $frameHeight".also { log(it) } }

            // Any running thread is stopped before the new sheet is started, so the old thread
            // does not keep posting frames.
            if (animationThread != null) {
                stopAnimation("start")
            }

            if (frameWidth == 0 || frameHeight == 0) {
                return
            }

            // Before the first onMeasure, starting waits for the next global layout pass; the
            // listener removes itself so that it fires only once.
            if (!measured) {
                viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Just in case something was changed since then.
                        if (currentBitmap == bitmap && animationThread == null) {
                            // Starting is skipped if a different sheet was set or another
                            // animation was started while waiting for layout.
                            startAnimation(
                                    bitmap = bitmap,
                                    frameWidth = frameWidth,
                                    frameHeight = frameHeight
                            )
                        }
                    }
                })
            } else {
                startAnimation(
                        bitmap = bitmap,
                        frameWidth = frameWidth,
                        frameHeight = frameHeight
                )
            }
        }
    }

    /**
     * Stops the thread before the view leaves the window; the animation loop also checks
     * attachment on each pass.
     */
    override fun onDetachedFromWindow() {
        synchronized(locker) {
            stopAnimation("onDetachedFromWindow")
            super.onDetachedFromWindow()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Set on the first measure and never reset, so afterwards setSpriteSheet starts without
        // waiting for layout.
        measured = true
    }

    /**
     * Clears currentBitmap and frameCount; setVisibility keeps them across the stop so a later
     * setVisibility(VISIBLE) can restart the sheet.
     */
    fun stopAnimation(cause: String) {
        synchronized(locker) {
            // Logs only when both an animator and a thread exist, so a stop with nothing running
            // is silent.
            if (animator != null && animationThread != null) {

                println()
                "Stoppeed by $cause".also { logLazy.value.log(it) }
            }

            currentBitmap = null
            frameCount = 0
            // animator.stop sets its stopped flag and empties its frame list; the interrupt only
            // cuts a current sleep short, and the loop then exits on the flag.
            animator?.stop()
            animator = null
            animationThread?.interrupt()
            animationThread = null
        }
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        synchronized(locker) {
            stopAnimation("setImageBitmap")

            // With the sheet cleared, a later setVisibility(VISIBLE) does not bring the animation
            // back.
            currentBitmap = null
            super.setImageBitmap(bitmap)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        synchronized(locker) {
            // Bitmap drawables leave a running animation in place; any other drawable, including
            // null, stops it first.
            if (drawable !is BitmapDrawable) {
                stopAnimation("setImageDrawable")
                super.setImageDrawable(drawable)
            } else {
                super.setImageDrawable(drawable)
            }
        }
    }

    override fun setImageResource(resId: Int) {
        synchronized(locker) {
            stopAnimation("setImageResource")
            super.setImageResource(resId)
        }
    }

    /**
     * Hiding (INVISIBLE or GONE) stops the thread but restores the sheet and count that
     * stopAnimation cleared, so showing the view again hands them back to setSpriteSheet, which
     * starts the animation again.
     */
    override fun setVisibility(visibility: Int) {
        synchronized(locker) {
            super.setVisibility(visibility)
            if (visibility == View.VISIBLE) {
                setSpriteSheet(currentBitmap, frameCount)
            } else {
                val bitmap = currentBitmap
                val count = frameCount
                stopAnimation("setVisibility")
                currentBitmap = bitmap
                frameCount = count
            }
        }
    }

    /**
     * Runs on the animation thread: slices frameCountPerRow frames of frameWidth by frameHeight
     * from the left edge of the sheet, keeps each as JPEG bytes, then loops over them.
     */
    private inner class FrameAnimator(
        bitmap: Bitmap,
        private val frameCountPerRow: Int,
        private val frameWidth: Int,
        private val frameHeight: Int
    ) : Runnable {

        private var currentFrame = 0
        /**
         * Set by stop on the caller's thread and read both by the loop and by the posted tasks.
         */
        private var stopped = false

        /**
         * Guarded by its own monitor, because stop can clear it while run appends to it or reads
         * from it.
         */
        private val frameBytes = ArrayList<ByteArray>()
        /**
         * Held weakly so the animator does not keep the sheet alive; run exits at once if the
         * sheet has already been collected.
         */
        private val bitmapRef = WeakReference(bitmap)

        fun stop() {
            stopped = true
            synchronized(frameBytes) {
                frameBytes.clear()
            }
        }

        override fun run() {
            val bitmap = bitmapRef.get() ?: return

            // One stream is reused for every frame; reset empties it before each compress.
            val bmStream = ByteArrayOutputStream()

            if (frameCountPerRow > 0) {
                var i = 0
                while (true) {
                    // Frame i is taken at y = i * frameHeight; with frameHeight 200 the third
                    // frame (i = 2) covers rows 400 to 599.
                    val frame = Bitmap.createBitmap(
                            bitmap,
                            0,
                            i * frameHeight,
                            frameWidth,
                            frameHeight
                    )

                    if (frame != null) {
                        bmStream.reset()
                        // Each frame is stored as quality-100 JPEG bytes and decoded again every
                        // time it is shown.
                        frame.compress(Bitmap.CompressFormat.JPEG, 100, bmStream)
                        synchronized(frameBytes) { frameBytes.add(bmStream.toByteArray()) }

                        bitmapStatistic.registerAnimationBitmap(frame)
                    }
                    if (++i >= frameCountPerRow) {
                        break
                    }
                }
            }

            // Ends when stopped, when the view is detached from its window, when the bitmap is gone, or when the
            // context is not an Activity or is finishing.
            while (!stopped && ViewCompat.isAttachedToWindow(this@SpriteAnimationView) && bitmapRef.get() != null && bitmapRef.get() == bitmap
                    && context != null && context is Activity && !(context as Activity).isFinishing
            ) {
                // currentFrame wraps to 0 once it passes the end; after stop empties the list,
                // frameData is null and the loop only sleeps until its condition ends it.
                val frameData = synchronized(frameBytes) {
                    if (currentFrame >= frameBytes.size) {
                        currentFrame = 0
                    }
                    if (frameBytes.isNotEmpty()) frameBytes[currentFrame] else null
                }

                if (frameData != null) {
                    // Decoding happens on this thread; only the decoded bitmap is handed to the
                    // main thread.
                    val bmp = BitmapFactory.decodeByteArray(frameData, 0, frameData.size)

                    mainHandler.post {
                        // A frame posted before stop is dropped if it runs after stop.
                        if (!stopped) {
                            setBitmapInternal(bmp)
                        }
                    }
                    currentFrame++
                }
                // An interrupt ends the current sleep early and is ignored; the loop condition
                // decides whether to continue.
                try {
                    Thread.sleep(frameDelay.toLong())
                } catch (ignored: InterruptedException) {
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every animation thread this class starts, and named after the class.
         */
        private val threadGroup = ThreadGroup(SpriteAnimationView::class.java.simpleName)
    }
}
