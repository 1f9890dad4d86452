/*
 * Controls the preview image of one event card. bind stores the event's keys, and refresh resets
 * the views and then starts either a sprite-sheet animation load or a static preview load. Each
 * load is served from cache when possible, and otherwise goes through PreviewManager after a delay
 * on the main thread. Results come back through onPreviewLoaded and onPreviewLoadFailed, which
 * drop any result whose key no longer matches the bound event. loadState links the two paths: a
 * finished animation keeps the static image from replacing it, and a failed animation falls back
 * to the static preview.
 */
package com.zentarix.client.ui.events

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cache.ActiveBitmapStatistic
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.widget.VideoPlayerWidget.setVisibilityAnimated
import app.events.ui.AnimationImageLoader
import app.events.ui.StaticImageLoader
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.preview.EventPreviewLoader
import app.preview.EventPreviewParams
import app.preview.PreviewManager
import app.preview.SimplePreviewLoader
import java.lang.ref.WeakReference

/**
 * The card view is held only through eventViewRef. findListViewCallback maps an event id to the
 * view currently showing it, or returns null.
 */
@Suppress("UNCHECKED_CAST")
class EventPreviewHelper(
        private val applicationContext: Context,
        private val animated: Boolean,
        eventView: EventsAdapter.EventView,
        private val playButtonHelper: EventsAdapter.PlayButtonHelper,
        private val eventPreviewParams: EventPreviewParams,
        private val imageLoader: PreviewManager,
        private val bitmapStatistic: ActiveBitmapStatistic,
        private val findListViewCallback: (String) -> EventsAdapter.EventView?) : KoinComponent {

    companion object {
        /**
         * The same delay applies to both loaders. Each delayed start re-checks the bound key when
         * it runs, so rebinding the card within 400 ms means no request is sent for the old event.
         */
        private const val START_ANIMATION_DELAY = 400L
    }

    /**
     * animationEventId is the key for animation results and the id given to the play button.
     * staticPreviewUrl is the key for static results.
     */
    private var animationEventId: String? = null
    private var staticPreviewUrl: String? = null
    private var sourceId: String? = null
    private val statisticsLogger: Logger by inject()
    /**
     * Uses the main looper, so delayed load starts run on the UI thread, where the views are
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val staticLoaderCallback = StaticImageLoader(this)
    private val animationLoaderCallback = AnimationImageLoader(this)
    private var previewRotation = -1f

    /**
     * Set to IN_PROGRESS when an animation request starts, SUCCESS when a sprite arrives, and
     * FAILED when the animation load fails. Static results check it before changing the views.
     */
    private var loadState: LoadState = LoadState.UNKNOWN
    /**
     * Holds the view weakly, so every later view access has to handle get() returning null.
     */
    private val eventViewRef = WeakReference(eventView)

    private fun showPlaceholderOnFailure(eventId: String?,
                                         animationId: String?,
                                         sourceId: String?,
                                         imageView: ImageView,
                                         eventView: EventsAdapter.EventView) {
        // Runs as the end action of the loader-hide animation, so the card may have been rebound
        // in the meantime. The eventId argument holds the static URL and the sourceId argument
        // holds the event id, both captured earlier. If either differs from the current binding,
        // the placeholder is skipped.
        if (eventId != staticPreviewUrl || sourceId != animationEventId) {
            return
        }
        sourceId?.let {
            playButtonHelper.updatePlayButton(eventView as EventsAdapter.CardEventViewHolder, true, this.sourceId, it, false)
        }
        imageView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorGrayPreviewPlaceholder))
        statisticsLogger.d("onPreviewLoadFailed: setting preview placeholder")
        // The large camera icon is drawn only when no play button covers the image.
        if ((eventView as EventsAdapter.CardEventViewHolder).playButtonView().visibility != View.VISIBLE) {
            imageView.setImageResource(R.drawable.vector_preview_camera_large)
            imageView.scaleType = ImageView.ScaleType.CENTER
        }
        setVisibilityAnimated(imageView, View.VISIBLE, false, true, null)
    }

    private fun setPreviewVisibility(holder: EventsAdapter.CardEventViewHolder, isVisible: Boolean, animate: Boolean, endAction: Runnable?) {
        setVisibilityAnimated(holder.loaderView(), if (isVisible) View.VISIBLE else View.GONE, true, animate, endAction)
    }

    fun reset() {
        animationEventId = null
        staticPreviewUrl = null
        sourceId = null
        previewRotation = -1f
    }

    private fun isAnimatedPreviewShown(): Boolean {
        // The animated path needs a non-empty static URL, the animated flag, and a
        // SpriteAnimationView in the card.
        return !TextUtils.isEmpty(staticPreviewUrl) && animated && eventViewRef.get()?.imageView() is SpriteAnimationView
    }

    fun onPreviewLoaded(eventId: String?, image: Bitmap, loader: LoaderType) {
        // Each loader reports its own key. For example, a static result for URL "a" after
        // rebinding to URL "b" fails this check and is dropped.
        val animationId = if (loader == LoaderType.STATIC_LOADER) staticPreviewUrl else animationEventId
        if (eventId != animationId) {
            //stale request, ignore result
            return
        }
        // From here on, the bound event id is used for the play button and the item-ready lookup,
        // not the loader key.
        val eventId = animationEventId
        if (eventId == null) {
            return
        }

        when(loader) {
            LoaderType.STATIC_LOADER -> {
                bitmapStatistic.registerStaticBitmap(image)

                // Once the sprite sheet is shown, a static result that arrives later is only
                // counted in the statistics.
                if (loadState == LoadState.SUCCESS) {
                    // do not hide animation preview after it has been shown
                    return
                }

                val imageView = eventViewRef.get()?.imageView()
                if (null == imageView) {
                    return
                }
                val placeholder = eventViewRef.get()?.placeholderView()
                // With animation, the static frame goes through the same fade-in and play-button
                // path as a sprite. Without it, the image is swapped in directly.
                if (animated) {
                    imageView.setImageBitmap(image)
                    showStaticPreview(eventId)
                } else {
                    placeholder?.visibility = View.GONE
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.setImageBitmap(image)
                    imageView.visibility = View.VISIBLE
                    imageView.rotation = previewRotation
                }
            }
            LoaderType.ANIMATION_LOADER -> {
                bitmapStatistic.registerAnimationBitmap(image)
                // Marking SUCCESS before the view is updated makes any static result that arrives
                // later return early.
                loadState = LoadState.SUCCESS
                (eventViewRef.get()?.imageView() as? SpriteAnimationView)
                        ?.setSpriteSheet(image, eventPreviewParams.qty)
                showStaticPreview(eventId)
            }
            else -> throw RuntimeException("Unknown event loader $loader")
        }
    }

    fun onPreviewLoadFailed(eventId: String?, loader: LoaderType) {
        // If the card view is already gone, there is nothing to update.
        val eventView = eventViewRef.get() ?: return
        val imageView = eventView.imageView()
        val animationId = if (loader == LoaderType.STATIC_LOADER) staticPreviewUrl else animationEventId

        if (eventId != animationId) {
            //stale request, ignore result
            return
        }
        when(loader) {
            LoaderType.STATIC_LOADER -> {
                statisticsLogger.d("Static Preview: Loading failed. Animated status is ${loadState.name}")
                // A static failure is ignored while the animation is still loading or has already
                // succeeded, so a good or pending animation is never replaced by the placeholder.
                if (loadState != LoadState.SUCCESS && loadState != LoadState.IN_PROGRESS) {
                    if (animated) {
                        val sourceId = animationEventId
                        // The keys are captured now so the placeholder can check them again after
                        // the hide animation ends.
                        val action = Runnable {
                            showPlaceholderOnFailure(eventId, animationId, sourceId, imageView, eventView)
                        }
                        setPreviewVisibility(eventView as EventsAdapter.CardEventViewHolder, false, true, action)
                    } else {
                        eventView.placeholderView()?.visibility = View.VISIBLE
                        imageView?.visibility = View.GONE
                    }
                }
            }
            LoaderType.ANIMATION_LOADER -> {
                statisticsLogger.d("Animation loader: Loading failed. Static Preview status is ${loadState.name}")
                loadState = LoadState.FAILED
                // A failed animation falls back to the static preview, which is taken from cache
                // or requested after the delay.
                staticPreviewUrl?.let {
                    loadStaticPreview(it)
                }
            }
            else -> throw RuntimeException("Unknown event loading type $loader")
        }


    }

    fun bind(event: CameraEventEntity) {
        animationEventId = event.id
        staticPreviewUrl = event.previewUrl
        sourceId = event.clipUrl
        previewRotation = event.rotationAngle
    }

    /**
     * Call after bind. The views are reset first, so a previous event's image is not shown while
     * the new one loads.
     */
    fun refresh() {
        prepareLoading()
        if (isAnimatedPreviewShown()) {
            // Whichever loader is used, the choice is made on the current binding.
            animationEventId?.apply { loadAnimatedPreview(this) }
        } else {
            staticPreviewUrl?.apply { loadStaticPreview(this) }
        }
    }

    private fun prepareLoading() {
        eventViewRef.get()?.let { eventView ->
            val imageView = eventView.imageView()
            val placeholder = eventView.placeholderView()
            if (animated) {
                statisticsLogger.d("prepareLoading eventView pos ${(eventView as RecyclerView.ViewHolder).bindingAdapterPosition}")
                imageView.rotation = 0f
                imageView.visibility = View.INVISIBLE
                // Both the drawable and the bitmap are cleared, so nothing from the last bound
                // event stays visible behind the loader.
                imageView.setImageDrawable(null)
                imageView.setImageBitmap(null)
                imageView.setBackgroundColor(Color.TRANSPARENT)
                setPreviewVisibility(eventView as EventsAdapter.CardEventViewHolder, true, true, null)
            } else {
                imageView.visibility = View.GONE
                placeholder?.visibility = View.VISIBLE
            }
        }
    }

    private fun loadAnimatedPreview(url: String) {
        // A cache hit is reported synchronously with its own key, so it passes the stale check
        // straight away.
        val bitmap = EventPreviewLoader.getCachedSprite(url, applicationContext)
        if (bitmap != null) {
            onPreviewLoaded(url, bitmap, LoaderType.ANIMATION_LOADER)
            return
        }
        handler.postDelayed({ startAnimationLoad(url) }, START_ANIMATION_DELAY)
    }

    private fun startAnimationLoad(eventId: String) {
        // The card was rebound during the delay, so this request is no longer needed.
        if (eventId != animationEventId) {
            return
        } else {
            loadState = LoadState.IN_PROGRESS
            imageLoader.loadEventPreview(eventId, animationLoaderCallback)
        }
    }

    private fun loadStaticPreview(url: String) {
        // Works like the animated path but is keyed by the URL, not the event id.
        val bitmap = SimplePreviewLoader.getCachedPreview(url, applicationContext)
        if (bitmap != null) {
            onPreviewLoaded(url, bitmap, LoaderType.STATIC_LOADER)
            return
        }
        handler.postDelayed({ startStaticLoad(url) }, START_ANIMATION_DELAY)
    }

    private fun startStaticLoad(url: String) {
        if (url != staticPreviewUrl) {
            return
        } else {
            // The result comes back through staticLoaderCallback into onPreviewLoaded or
            // onPreviewLoadFailed.
            imageLoader.loadUrlPreview(url, staticLoaderCallback)
        }
    }


    private fun showStaticPreview(eventId: String) {
        // Returns without doing anything if the view has been collected or is not a card view
        // holder.
        val view = eventViewRef.get() as? EventsAdapter.CardEventViewHolder
        view?.apply {
            imageView().rotation = previewRotation
            imageView().scaleType = ImageView.ScaleType.CENTER_CROP
            setVisibilityAnimated(imageView(), View.VISIBLE, false, true, null)
            playButtonHelper.updatePlayButton(view, true, sourceId, eventId, false)
            // The loader spinner fades out, and only after that is the item reported ready.
            setPreviewVisibility(view, false, true,
                    Runnable { notifyItemReady(eventId, view) })
        }
    }

    private fun notifyItemReady(eventId: String, itemView: EventsAdapter.CardEventViewHolder) {
        // If no view currently shows this event, for example because the card scrolled away, the
        // play button is not updated again. Otherwise the update is applied to itemView.
        val eventView = findListViewCallback(eventId)
        if (null == eventView)
            return
        playButtonHelper.updatePlayButton(itemView, true, sourceId, eventId, false)
    }

}
