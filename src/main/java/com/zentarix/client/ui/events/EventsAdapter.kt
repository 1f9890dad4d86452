/*
 * Shows a list of camera events in a RecyclerView, either as compact rows or as cards that can
 * play a clip inside the card, with optional ad cards mixed in and a footer row for loading or
 * error. A new roster passed to `cameraEvents` is diffed against the old one in a coroutine, and
 * the result is applied on the main thread, so the displayed data lags the newest assignment until
 * that diff lands. Each bound event row keeps its entity in `itemView.tag`. That tag lets
 * playback, recycling, timestamp refresh and height measuring find the holder that still shows a
 * given event. A single `VideoPlayerWidget` is shared across cards, and `playingEntity` marks the
 * event it is showing. Scrolling, pausing, recycling and data changes all stop playback through
 * `releasePlayedItem`.
 */
package com.zentarix.client.ui.events

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EventItemCardViewBinding
import app.ui.binding.EventItemCardviewAdBinding
import app.ui.binding.EventItemNewBinding
import app.ui.binding.ProgressFooterBinding
import app.cache.ActiveBitmapStatistic
import com.extcam.cameraviewer.R
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.mainCoroutineScope
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.client.model.usecases.toCameraEvent
import com.zentarix.client.ui.LabelViewHolder
import com.zentarix.client.ui.TypefaceHelper
import com.zentarix.client.ui.ValueListener
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.EventTextFormatter
import com.zentarix.client.widget.EventMenuListener
import com.zentarix.client.widget.EventPopupMenu
import com.zentarix.client.widget.PlayerViews
import com.zentarix.client.widget.ProgressBarDeterminate
import com.zentarix.client.widget.VideoPlayerWidget
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import app.events.ui.AdAwareConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import app.preview.EventPreviewParams
import app.preview.PreviewManager
import com.zentarix.client.model.data.AppUserRepository
import java.util.Date

class EventsAdapter(
    private val recycler: RecyclerView,
    private val eventListener: EventMenuListener,
    private val onOpenEvent: (CameraEvent) -> Unit,
    private val footerClickListener: () -> Unit,
    private val eventsAdapterConfiguration: AdAwareConfiguration,
    private val eventPreviewParams: EventPreviewParams,
    private val eventsAdCardsHelper: EventsAdCardsHelper?,
    isInCardViewMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DefaultLifecycleObserver, KoinComponent {

    /**
     * Being a KoinComponent lets the companion inject its logger outside any adapter instance.
     */
    companion object : KoinComponent {

        private val logger: Logger by inject()

        /**
         * Lives in the companion, so this one map holds tags for entities of every adapter in the
         * process.
         */
        private val itemTags = HashMap<Int, Any?>()

        /**
         * Event types whose rows get a fixed icon instead of a preview, and whose menu button is
         * hidden.
         */
        private val highlightedEventTypes = setOf(2, 1, 23)

        // Tags are keyed by object identity, so equal entities keep separate tags
        @JvmStatic
        @get:JvmName("getEventTag") @set:JvmName("setEventTag")
        var CameraEventEntity.tag: Any?
            get() = itemTags[System.identityHashCode(this)]
            set(value) {
                // A null value stores a null entry, which reads back the same as an entity that
                // was never tagged.
                itemTags[System.identityHashCode(this)] = value
            }
    }

    /**
     * Read during replaceData to decide whether the user is offered ad cards.
     */
    private val userRepository: AppUserRepository by inject()
    private val cameraEventsHelper: CamerasProvider by inject()
    private val previewLoader: PreviewManager by inject()
    private val activeBitmapStatistic: ActiveBitmapStatistic by inject()

    private val textFormatter: EventTextFormatter by inject()

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the adapter;
     * resizeRunnable reposts itself through it.
     */
    private val handler = Handler()

    /**
     * Runs the diff computation for the cameraEvents setter; the result is always applied inside
     * withContext(Dispatchers.Main).
     */
    private val scope = get<DispatcherProvider>().mainCoroutineScope()

    /**
     * Waits until a real card height can be measured, then rebinds every row so ad cards get that
     * height. While a height is pending it measures; on failure it tries again 100 ms later. It
     * stops after a success, when nothing is pending, or when the budget runs out.
     */
    private val resizeRunnable = object : Runnable {

        // Counts down across every post of this runnable for the adapter's lifetime: 15 tries at
        // about 100 ms apart.
        private var attemptsLeft = 15

        override fun run() {
            var resized = false
            // The postfix decrement tests the old value, so exactly 15 measuring attempts run
            // before the else branch stops the loop.
            if (eventsAdCardsHelper?.isHeightPending() == true && attemptsLeft-- > 0) {
                val h = measureCardHeight()
                logger.debug("resize ad cards: $h")
                if (h > 0) {
                    eventsAdCardsHelper.clearHeightPending()
                    notifyDataSetChanged()
                    resized = true
                }
            } else resized = true
            if (!resized) handler.postDelayed(this, 100)
        }
    }

    /**
     * Only one diff may be in flight; a newer assignment cancels it so an older result can never
     * be applied after a newer one.
     */
    private var diffJob: Job? = null

    // The most recently assigned roster, including one whose diff is still pending.
    private var latestEvents: ObjectsRoster<CameraEventEntity>? = null

    private var playingEntity: CameraEventEntity? = null

    private var player: VideoPlayerWidget? = null

    /**
     * Switching layout mode stops any inline clip and drops the cached height, since card and row
     * heights differ. It also strips ad entries before rebuilding the data through replaceData,
     * which re-adds ads only when card mode and the ad settings allow it.
     */
    var isCardViewMode = isInCardViewMode
        set(value) {
            releasePlayedItem(false, false)
            field = value
            resetCardHeight()
            val copy = cameraEvents.filter { it.tag !is EventsAdCardsHelper.AdCardTarget }
            replaceData(copy)
        }

    /**
     * Reading this returns the roster currently shown, not a pending one. Assigning it only
     * schedules the change.
     */
    var cameraEvents = ObjectsRoster<CameraEventEntity>()
        set(value) {
            diffJob?.cancel()
            latestEvents = value

            // используем копию, так как события могут поменяться во время вычисления разницы,
            // а это приведет к ошибкам
            val oldEvents = field.copy()
            val newEvents = value.copy()
            diffJob = scope.launch {
                val diffCallback = EventsDiffCallback(oldEvents, newEvents)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                withContext(Dispatchers.Main) {
                    // The backing field, release and dispatch all happen together on the main
                    // thread, so RecyclerView sees the new count in the same step as the update
                    // events.
                    field = value
                    // Any inline clip is stopped before positions move, since the playing card may
                    // change index or vanish.
                    releasePlayedItem(false, false)
                    diffResult.dispatchUpdatesTo(this@EventsAdapter)
                }
            }
        }

    /**
     * The footer occupies the position right after the last event, so its index equals the event
     * count. For example, with 10 events, HIDDEN to PROGRESS inserts at 10, PROGRESS to ERROR
     * changes 10, and ERROR to HIDDEN removes 10.
     */
    var footerState = FooterState.HIDDEN
        set(value) {
            // Returning on an unchanged state avoids a spurious change notification for the
            // footer.
            if (field == value) return
            val wasVisible = isFooterVisible(field)
            val isVisible = isFooterVisible(value)
            val index = cameraEvents.size()
            if (wasVisible && !isVisible) {
                notifyItemRemoved(index)
            } else if (!wasVisible && isVisible) {
                notifyItemInserted(index)
            } else if (wasVisible && isVisible) {
                notifyItemChanged(index)
            }
            field = value
        }

    /**
     * One helper is shared by all card holders, so its per-holder listener cache spans the whole
     * adapter.
     */
    private val playButtonHelper = PlayButtonHelper()

    /**
     * Visible adapter range reported through setVisibleRange; -1 until the first report.
     */
    private var firstVisible = -1

    private var lastVisible = -1

    /**
     * Cached height of a normal card, 0 meaning not yet measured; measureCardHeight fills it and
     * resetCardHeight clears it.
     */
    private var measuredCardHeight = 0

    private fun isFooterVisible(state: FooterState): Boolean = state != FooterState.HIDDEN

    /**
     * Leaving the screen stops playback and restores the card's play button. The cached height is
     * dropped so it is measured again after the next layout.
     */
    override fun onPause(owner: LifecycleOwner) {
        resetCardHeight()
        releasePlayedItem(false, true)
    }

    override fun onResume(owner: LifecycleOwner) {
        player?.resume()
    }

    /**
     * Works on a copy so the caller's roster is never changed by ad seeding or by the async diff.
     */
    fun replaceData(data: ObjectsRoster<CameraEventEntity>) {
        logger.debug("replaceData, size = ${data.size()}")
        val copy = data.copy()
        if (isCardViewMode && eventsAdapterConfiguration.showAds) {
            // A user that is not loaded counts as not eligible for ad cards.
            val showAdsBanner = userRepository.userOrNull?.showEventClipsSpecialOfferToUser ?: false
            if (showAdsBanner) {
                eventsAdCardsHelper?.seedAdCards(copy, EventsAdCardsHelper.AdCardTarget.Events)
            }
        }
        cameraEvents = copy
    }

    /**
     * Builds on latestEvents when a diff is still pending, so two quick appends chain instead of
     * the second one overwriting the first.
     */
    fun appendData(data: ObjectsRoster<CameraEventEntity>) {
        logger.debug("appendData, size = ${data.size()}")
        val copy = (latestEvents ?: cameraEvents).copy()
        copy.addAll(data, false, true, "Event")
        if (isCardViewMode && eventsAdapterConfiguration.showAds) {
        }
        cameraEvents = copy
    }

    /**
     * Walks the whole roster and keeps overwriting the match, so it returns the last untagged
     * event, or null if all are tagged or the roster is empty.
     */
    fun findUntaggedEvent(): CameraEventEntity? {
        var eventId: CameraEventEntity? = null
        cameraEvents.forEach { eventEvent ->
            if (eventEvent.tag == null) {
                eventId = eventEvent
            }
        }
        return eventId
    }

    /**
     * Returns the first event whose ad target equals the given one, or null.
     */
    fun findAdItem(target: EventsAdCardsHelper.AdCardTarget): CameraEventEntity? {
        cameraEvents.forEach { event ->
            val adCardTarget = EventsAdCardsHelper.getCardTarget(event)
            if (adCardTarget == target) {
                return event
            }
        }
        return null
    }

    /**
     * For example, 10 events with a PROGRESS footer gives 11, and with HIDDEN it gives 10.
     */
    override fun getItemCount(): Int {
        var i = cameraEvents.size()
        if (isFooterVisible(footerState)) i++
        return i
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the event when items move.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Layout resource ids double as view types. The footer check comes first, because position ==
     * size has no event behind it; an ad tag wins over the layout mode.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == cameraEvents.size() -> {
                R.layout.progress_footer
            }
            cameraEvents.get(position)?.tag is EventsAdCardsHelper.AdCardTarget -> {
                R.layout.event_item_cardview_ad
            }
            isCardViewMode -> {
                R.layout.event_item_cardview
            }
            else -> {
                R.layout.event_item_new
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.event_item_cardview_ad -> {
                val binding = EventItemCardviewAdBinding.inflate(inflater, parent, false)
                AdViewHolder(binding)
            }
            R.layout.event_item_cardview -> {
                val binding: EventItemCardViewBinding =
                    EventItemCardViewBinding.inflate(inflater, parent, false)
                CardEventViewHolder(
                    playButtonHelper,
                    eventPreviewParams,
                    previewLoader,
                    activeBitmapStatistic,
                    binding
                )
            }
            R.layout.progress_footer -> {
                val binding = ProgressFooterBinding.inflate(inflater, parent, false)
                LabelViewHolder(
                    binding,
                    footerClickListener,
                    R.string.vEvents_errTxtDefault
                )
            }
            else -> {
                EventItemNewBinding.inflate(inflater, parent, false).run {
                    ListEventViewHolder(
                        playButtonHelper,
                        eventPreviewParams,
                        previewLoader,
                        activeBitmapStatistic,
                        this
                    )
                }
            }
        }
    }

    /**
     * Any sprite animation left from the holder's previous item is stopped before it is rebound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardEventViewHolder) {
            holder.spriteAnimationView().stopAnimation("AllEventsListAdapter:getView")
        }
        if (holder is LabelViewHolder) {
            bindFooter(holder)
        } else if (holder is AdViewHolder) {
            // The non-null assertion relies on ad and event positions always being inside the
            // shown roster.
            val ad = cameraEvents.get(position)!!
            eventsAdCardsHelper?.inflateAd(
                holder.itemView.context,
                holder,
                ad,
                measureCardHeight()
            )
        } else if (holder is EventView) {
            val item = cameraEvents.get(position)!!
            // This tag is how findHolderForEvent, onViewRecycled, refreshTimestamps,
            // measureCardHeight and the play button listener recover the bound entity.
            holder.itemView.tag = item
            // Types 4, 2, 1 and 23, and tagged entries, get no row click, and list rows also lose
            // the highlight background.
            val shouldPreserveState = listOf(4, 2, 1, 23).contains(item.type) || item.tag != null

            if (isCardViewMode) {
                bindCardItem(holder as CardEventViewHolder, item, shouldPreserveState)
            } else {
                bindListItem(holder as ListEventViewHolder, item, shouldPreserveState)
            }

            // Runs after the mode-specific binding, so the shared fields and preview it sets
            // override anything set earlier.
            bindEventItem(holder, item)

            // Posting through the view runs the height check after this row has been laid out,
            // when a height can exist.
            if (eventsAdCardsHelper?.isHeightPending() == true) {
                holder.itemView.post(resizeRunnable)
            }
        }
    }

    /**
     * Recycling the card that shows the clip stops playback and clears playingEntity, because the
     * player's views are about to serve another event.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is CardEventViewHolder) {
            holder.spriteAnimationView().stopAnimation("onViewRecycled")
            if (playingEntity != null
                && holder.itemView.tag == playingEntity) {
                releasePlayedItem(false, true)
                playingEntity = null
            }
        } else if (holder is EventView) {
            // Dropping the bitmap from recycled rows keeps no stale preview alive while the holder
            // sits in the pool.
            holder.imageView().setImageBitmap(null)
        }
    }

    /**
     * Returns a holder only when the one laid out at that index still carries the same entity in
     * its tag. A holder that is stale or not laid out gives null, so callers skip view work for
     * events off screen.
     */
    private fun findHolderForEvent(eventId: String): EventView? {
        var view: EventView? = null
        val index = cameraEvents.indexOfFirst { it.id == eventId }
        if (index != -1) {
            val event = cameraEvents.get(index)
            val holder = recycler.findViewHolderForAdapterPosition(index)
            if (holder != null && holder.itemView.tag == event && holder is EventView) {
                view = holder
            }
        }
        return view
    }

    /**
     * HIDDEN still binds a GONE view, because the footer row can be bound before the count change
     * takes effect.
     */
    private fun bindFooter(holder: LabelViewHolder) {
        when (footerState) {
            FooterState.HIDDEN -> holder.itemView.visibility = View.GONE
            FooterState.PROGRESS -> {
                holder.itemView.visibility = View.VISIBLE
                holder.progressView.visibility = View.VISIBLE
                holder.labelLayout.visibility = View.GONE
            }
            FooterState.ERROR -> {
                holder.itemView.visibility = View.VISIBLE
                holder.progressView.visibility = View.GONE
                holder.labelLayout.visibility = View.VISIBLE
            }
        }
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (isCardViewMode) R.color.colorGrayBg else R.color.white
            )
        )
    }

    /**
     * Leaves the card untouched while its clip is playing, so a rebind from a diff or
     * notifyDataSetChanged does not tear down the running player.
     */
    @SuppressLint("NewApi")
    private fun bindCardItem(
        itemView: CardEventViewHolder,
        entity: CameraEventEntity,
        shouldPreserveState: Boolean,
    ) {
        if (playingEntity != null && playingEntity == entity) {
            logger.debug("ignoring update playing item")
            return
        }

        with(itemView) {
            progressView().visibility = View.GONE
            completeOverlay().visibility = View.GONE
            tapOverlay().visibility = View.GONE
            errorTextView().visibility = View.GONE
            mediaPlayerView().visibility = View.GONE
        }
        // playButtonHelper.init hides the play button here; bindEventItem may show it again later
        // when there is no preview.
        VideoPlayerWidget.resetView(itemView.loaderView())
        playButtonHelper.init(
            itemView,
            entity
        )
        if (!shouldPreserveState) {
            itemView.itemView.setOnClickListener { onCardClicked(entity, it) }
        } else {
            itemView.itemView.setOnClickListener(null)
        }

        if (playingEntity != entity) {
            itemView.mediaPlayerLayout().removeAllViews()
            itemView.progressView().visibility = View.INVISIBLE
        }
        // A tap on the image starts or opens the clip only when an active archive exists for this
        // camera and type; otherwise the image takes no taps.
        if (textFormatter.hasActiveArchive(entity.cameraId, entity.type)) {
            itemView.imageView().setOnClickListener {
                onPlayButtonClicked(
                    itemView,
                    entity,
                    it
                )
            }
        } else {
            itemView.imageView().setOnClickListener(null)
        }
    }

    @SuppressLint("NewApi")
    private fun bindListItem(
        itemView: ListEventViewHolder,
        entity: CameraEventEntity,
        shouldPreserveState: Boolean,
    ) {
        if (!shouldPreserveState) {
            itemView.itemView.setOnClickListener { onListItemClicked(entity, it) }
            itemView.itemView.setBackgroundResource(R.drawable.hilite_background)
        } else {
            itemView.itemView.setOnClickListener(null)
            itemView.itemView.setBackgroundResource(android.R.color.transparent)
        }
        val date = Date(entity.timestamp)
        itemView.dateTimeView().text = String.format(
            "%s, %s",
            AppUtils.formatDateOrToday(itemView.itemView.context, date),
            AppUtils.formatTimeWithoutSeconds(
                itemView.itemView.context, date
            )
        )
    }

    /**
     * Fills the fields common to list and card holders. Highlighted types get a fixed drawable,
     * events with a preview URL go through the preview helper, and the rest get a placeholder;
     * list rows show an image, cards show a gray play button.
     */
    private fun bindEventItem(holder: EventView, event: CameraEventEntity) {
        val isHilite = highlightedEventTypes.contains(event.type)
        val legacyEvent = event.toCameraEvent()

        // настраиваем кнопку "поделиться"
        holder.shareButton()?.let {
            // The share button exists only on cards, and only events with a URL show it, which
            // onShareClicked relies on.
            it.visibility = if (legacyEvent.url != null) View.VISIBLE else View.GONE
            it.setOnClickListener { onShareClicked(legacyEvent) }
        }

        // настраиваем кнопку меню
        val context = holder.imageView().context
        holder.menuButton().setOnClickListener { onMenuClicked(context, legacyEvent, holder) }
        // The fourth argument tells the menu whether the holder lacks a share button, so list rows
        // presumably get sharing through the menu instead.
        holder.menuButton().visibility = if (EventPopupMenu.showMenu(
                context,
                legacyEvent, false, holder.shareButton() == null, eventListener
            ) && !isHilite
        ) View.VISIBLE else View.GONE

        // настраиваем отображение информации
        holder.eventTextView().text = event.description
        holder.cameraNameView().text = event.cameraName
        holder.dateTimeView().text = AppUtils.formatTimeAgo(context, event.timestamp)
        holder.groupNameView().visibility =
            if (event.folderPath.isNotEmpty()) View.VISIBLE else View.GONE
        // Path parts are joined in reverse order; for example ["A", "B"] shows as "B  >  A".
        holder.groupNameView().text = event.folderPath.reversed().joinToString("  >  ")

        // выставляем превью
        holder.previewHelper().reset()
        // Every branch of the type switch below assigns a drawable, so this initial value is
        // always replaced.
        var imgId = R.drawable.vector_ic_power
        if (isHilite) {
            holder.imageView().visibility = View.VISIBLE
            val drawableRes = when {
                event.type == 23 -> {
                    R.drawable.vector_ic_device_added
                }
                isCardViewMode -> {
                    R.drawable.vector_ic_power_large
                }
                else -> {
                    R.drawable.vector_ic_power
                }
            }
            // Type 1 gets the success color; types 2 and 23 get the gray placeholder color.
            val backgroundColorRes = if (event.type == 1) {
                R.color.success
            } else R.color.colorGrayPreviewPlaceholder
            holder.imageView().setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    drawableRes
                )
            )
            holder.imageView().setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes))
            holder.imageView().scaleType = ImageView.ScaleType.CENTER

            VideoPlayerWidget.setVisibilityAnimated(holder.imageView(), 0, false, true, null)

        } else if (!event.previewUrl.isNullOrBlank()) {
            val manager = holder.previewHelper()
            manager.bind(event)
            manager.refresh()
        } else {
            logger.debug("getView preview doesn't exist")
            if (isCardViewMode) {
                holder.imageView().visibility = View.VISIBLE
                // With isAdditional true the image is cleared to the gray placeholder and the play
                // button is shown, but only if the event has a clip URL.
                playButtonHelper.updatePlayButton(
                    holder as CardEventViewHolder, true,
                    event.clipUrl, event.id, isAdditional = true
                )
            } else {
                holder.placeholderView()?.visibility = View.VISIBLE
                holder.imageView().visibility = View.GONE
            }
        }

        // выставляем иконку
        imgId = when (event.type) {
            0 -> {
                R.drawable.vector_ic_motion
            }
            1,
            2 -> {
                R.drawable.vector_ic_power
            }
            3,
            9,
            10 -> {
                R.drawable.vector_ic_sound
            }
            7,
            8 -> {
                R.drawable.vector_ic_motion
            }
            11 -> {
                R.drawable.vector_ic_doorbell
            }
            12 -> {
                R.drawable.vector_ic_snapshot
            }
            13 -> {
                R.drawable.vector_ic_general_temperature_24dp
            }
            else -> {
                R.drawable.vector_ic_event_jiosensor_small
            }
        }
        if (imgId != 0) {
            holder.eventIconView().setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    imgId
                )
            )
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // colorRgb must hold a valid color string when it is not null.
            val iconColor = event.colorRgb?.run {
                Color.parseColor(this)
            } ?: ContextCompat.getColor(context, R.color.event_items_dark_gray)
            holder.eventIconView().setBackgroundColor(
                iconColor
            )
        }
    }

    /**
     * A visible play button means the clip can play inside the card; otherwise the tap opens the
     * event through onOpenEvent.
     */
    private fun onPlayButtonClicked(
        itemView: CardEventViewHolder,
        event: CameraEventEntity,
        view: View,
    ) {
        if (itemView.playButtonView().visibility == View.VISIBLE) {
            openEventFor(event)
            VideoPlayerWidget.animateOut(itemView.playButton())
        } else {
            openEvent(event.toCameraEvent())
        }
    }

    private fun onShareClicked(
        event: CameraEvent
    ) {
        // checkNotNull throws IllegalStateException when the URL is null; bindEventItem only shows
        // the share button when it is set.
        val shareUrl = checkNotNull(event.url)
        eventListener.onDownloadClip(shareUrl, event.timestamp)
    }

    private fun resetCardHeight() {
        measuredCardHeight = 0
    }

    private fun onMenuClicked(context: Context, event: CameraEvent, holder: EventView) {
        EventPopupMenu.createAt(
            context,
            event, false, holder.shareButton() == null, eventListener, holder.menuButton()
        )
    }

    /**
     * A tap on the card that is already playing goes to the player, for example to show its
     * controls; any other tap opens the event.
     */
    private fun onCardClicked(event: CameraEventEntity, itemView: View) {
        if (player?.isPlaying() == true && playingEntity == event) {
            player?.onTap()
        } else {
            openEvent(event.toCameraEvent())
        }
    }

    private fun onListItemClicked(event: CameraEventEntity, itemView: View) {
        openEvent(event.toCameraEvent())
    }

    /**
     * Scans layout positions from 0 and takes the first nonzero height of a view whose tag is not
     * an entity, or is an entity with no tag. Ad entries are tagged, so their height is never
     * taken. The result is cached until resetCardHeight, so later calls skip the loop.
     */
    private fun measureCardHeight(): Int {
        var i = 0

        while (i < itemCount && measuredCardHeight == 0) {
            val child = recycler.findViewHolderForLayoutPosition(i)
            logger.debug("child = $child i = $i")
            if (child != null && child.itemView.height != 0 &&
                (child.itemView.tag as? CameraEventEntity)?.tag == null
            ) {
                measuredCardHeight = child.itemView.height
                break
            }
            i++
        }
        return measuredCardHeight
    }

    /**
     * Callers report the visible adapter range on scroll. An unchanged range does nothing; once
     * the playing event leaves the range, its clip is stopped without restoring the card image.
     */
    fun setVisibleRange(first: Int, last: Int) {
        if (firstVisible == first && lastVisible == last) {
            return
        }
        firstVisible = first
        lastVisible = last
        playingEntity?.let {
            if (!isEventVisible(it)) {
                releasePlayedItem(false, false)
            }
        }
    }

    /**
     * indexOf goes through the roster's own lookup, so the range check uses the index in the
     * currently shown data.
     */
    private fun isEventVisible(entity: CameraEventEntity): Boolean {
        val index = cameraEvents.indexOf(entity)
        return index in firstVisible..lastVisible
    }

    private fun openEvent(event: CameraEvent) {
        onOpenEvent(event)
    }

    /**
     * Plays the event's clip inside its card, but only when a card holder is bound to it on
     * screen; otherwise nothing happens. Any previous clip is stopped first. The single player is
     * created lazily with the first holder's context.
     */
    fun openEventFor(event: CameraEventEntity) {
        val holder = findHolderForEvent(event.id)
        if (holder != null && holder is CardEventViewHolder) {
            releasePlayedItem(false, true)
            if (this.player == null) {
                this.player = VideoPlayerWidget(holder.itemView.context)
            }
            playingEntity = event
            val url = event.clipUrl
            if (url == null) {
                logger.error("play " + event.id + " but url is null")
                return
            }
            // When the player resets, the event is opened through onOpenEvent.
            val listener: ValueListener = object : ValueListener {
                override fun onReset() {
                    openEvent(event.toCameraEvent())
                }

                override fun onIndexChanged(index: Int) {}
            }

            // Cameras missing from the map play with rotation 0.
            val rotationAngle =
                cameraSourcesMap[event.cameraId]?.second?.rotationAngle ?: 0

            val mediaPlayerLayout = holder.mediaPlayerLayout()
            // The player surface takes the sprite view's current size, so the clip covers the
            // preview exactly; before layout both sizes are 0.
            mediaPlayerLayout.layoutParams.height = holder.spriteView().height
            mediaPlayerLayout.layoutParams.width = holder.spriteView().width
            mediaPlayerLayout.visibility = View.VISIBLE

            val spriteAnimationView = holder.spriteAnimationView()
            spriteAnimationView.stopAnimation("play")
            spriteAnimationView.setImageBitmap(null)
            spriteAnimationView.visibility = View.INVISIBLE
            val accessToken: RawAccessToken? = getNetworkSdk().getAccessToken()
            // The clip URL must already carry a query string, since the token is joined with '&'.
            this.player?.start(
                holder, "$url&access_token=${accessToken?.id}",
                listener,
                rotationAngle, event.hasRemoteArchive, true, true, 4
            )
        }
    }

    private val cameraSourcesMap: Map<String, Pair<Server, Camera>>
        get() = cameraEventsHelper.cameraMapErratic

    /**
     * Stops the shared player. If the playing card is still on screen, its play button is rebuilt
     * and shown; with restore true the image is also reset to the gray placeholder. playingEntity
     * stays set; openEventFor and onViewRecycled are what change it.
     */
    fun releasePlayedItem(hide: Boolean, restore: Boolean) {
        val entity = playingEntity ?: return
        logger.debug("releasePlayedItem: #$entity")
        player?.stop()
        val holder = findHolderForEvent(entity.id)
        if (holder != null && holder is CardEventViewHolder) {
            val event = entity
            playButtonHelper.init(holder, event)
            playButtonHelper.updatePlayButton(
                holder, true,
                entity.clipUrl, entity.id, restore
            )
            holder.imageView().visibility = View.VISIBLE
        }
        if (hide) {
            player?.hideVideo()
        }
    }

    /**
     * Updates only the "time ago" text of attached rows, with no rebind. Views whose tag is not an
     * entity, such as the footer, are skipped.
     */
    fun refreshTimestamps() {
        for (itemView in recycler.children) {
            val event = itemView.tag as? CameraEventEntity ?: continue
            val holder = recycler.getChildViewHolder(itemView) as EventView
            holder.dateTimeView().text =
                AppUtils.formatTimeAgo(itemView.context, event.timestamp)
        }
    }

    /**
     * Common view access for list rows and cards, so bindEventItem and EventPreviewHelper can fill
     * either layout.
     */
    interface EventView {
        fun previewHelper(): EventPreviewHelper
        fun dateTimeView(): TextView
        fun placeholderView(): ImageView?
        fun shareButton(): ImageButton?
        fun menuButton(): View
        fun eventTextView(): TextView
        fun eventIconView(): ImageView
        fun imageView(): ImageView
        fun groupNameView(): TextView
        fun cameraNameView(): TextView
    }

    /**
     * Compact row: it has a placeholder image and no share button, and plays no clips.
     */
    class ListEventViewHolder(
        playButtonHelper: PlayButtonHelper,
        eventPreviewParams: EventPreviewParams,
        previewLoader: PreviewManager,
        activeBitmapStatistic: ActiveBitmapStatistic,
        private val binding: EventItemNewBinding
    ) : RecyclerView.ViewHolder(binding.root), EventView {

        override fun imageView(): ImageView = binding.imgImage
        override fun dateTimeView(): TextView = binding.txtDateTime
        override fun placeholderView(): ImageView = binding.imgPlaceholder
        override fun previewHelper(): EventPreviewHelper = previewHelper
        override fun eventTextView(): TextView = binding.txtEvent
        override fun cameraNameView(): TextView = binding.cameraName
        override fun groupNameView(): TextView = binding.cameraGroupName
        override fun eventIconView(): ImageView = binding.eventIcon
        override fun shareButton(): ImageButton? = null
        override fun menuButton(): View = binding.menuButton

        private val previewHelper = EventPreviewHelper(
            itemView.context,
            false,
            this,
            playButtonHelper,
            eventPreviewParams,
            previewLoader,
            activeBitmapStatistic
        ) {
            this
        }

        init {
            binding.txtDateTime.typeface = TypefaceHelper.getRegularTypeface(itemView.context)
            binding.txtEvent.typeface = TypefaceHelper.getRegularTypeface(itemView.context)
        }
    }

    /**
     * Card holder that also serves as the view set the shared player drives. imgImage acts at once
     * as the preview image, the sprite animation view and the player placeholder, so preview
     * loading, animation and playback all write to one view.
     */
    class CardEventViewHolder(
        playButtonHelper: PlayButtonHelper,
        eventPreviewParams: EventPreviewParams,
        previewLoader: PreviewManager,
        activeBitmapStatistic: ActiveBitmapStatistic,
        private val binding: EventItemCardViewBinding
    ) : RecyclerView.ViewHolder(binding.root), EventView, PlayerViews {

        override fun previewHelper(): EventPreviewHelper = previewHelper

        override fun imageView(): ImageView = binding.imgImage

        override fun placeholderView(): ImageView? = null

        override fun dateTimeView(): TextView = binding.txtDateTime

        override fun eventTextView(): TextView = binding.txtEvent

        override fun cameraNameView(): TextView = binding.cameraName

        override fun groupNameView(): TextView = binding.cameraGroupName

        override fun eventIconView(): ImageView = binding.eventIcon

        override fun shareButton(): ImageButton? = binding.shareButton

        override fun menuButton(): View = binding.menuButton

        fun playButton(): AppCompatImageView = binding.playButton

        fun stopClipButton(): AppCompatImageView = binding.stopClipPlaying

        fun spriteView(): SpriteAnimationView = binding.imgImage

        fun errorTextView(): TextView = binding.errorTextView

        fun playFullRecordIcon(): AppCompatImageView = binding.playFullRecord2

        fun errorView(): TextView = binding.errorTextView

        fun mediaPlayerView(): FrameLayout = binding.mediaPlayer

        fun loader(): ProgressBar = binding.loader

        fun progress(): ProgressBarDeterminate = binding.progress

        fun videoLayout(): VlcVideoLayout? = null

        fun loaderView(): ProgressBar = binding.loader

        fun spriteAnimationView(): SpriteAnimationView = binding.imgImage

        fun progressView(): ProgressBarDeterminate = binding.progress

        fun mediaPlayerLayout(): FrameLayout = binding.mediaPlayer

        fun tapOverlay(): Flow = binding.onTapOverlay

        fun completeOverlay(): Flow = binding.onCompleteOverlay

        fun playButtonView(): ImageView = binding.playButton

        fun playClipAgainButton(): Button = binding.playClipAgain

        fun playFullRecordButton(): Button = binding.playFullRecord

        // The views the clip player drives while the clip plays inside the card.
        override fun getSurfaceContainer(): FrameLayout = binding.mediaPlayer

        override fun getPlayButton(): ImageView = binding.playButton

        override fun getPauseButton(): View = binding.playFullRecord2

        override fun getReplayButton(): View = binding.playFullRecord

        override fun getCloseButton(): View = binding.playClipAgain

        override fun getToggleButton(): View = binding.stopClipPlaying

        override fun getPlaceholder(): ImageView = binding.imgImage

        override fun getVideoLayout(): VlcVideoLayout? = null

        override fun getProgressGroup(): ProgressBar = binding.loader

        override fun getProgressBar(): ProgressBarDeterminate = binding.progress

        override fun getCompleteView(): View = binding.onCompleteOverlay

        override fun getErrorView(): View = binding.errorTextView

        override fun getTapOverlay(): View = binding.onTapOverlay

        override fun getErrorText(): TextView = binding.errorTextView

        private val previewHelper: EventPreviewHelper

        init {
            previewHelper = EventPreviewHelper(
                itemView.context,
                true,
                this,
                playButtonHelper,
                eventPreviewParams,
                previewLoader,
                activeBitmapStatistic
            ) {
                this
            }
            val typeface =
                TypefaceHelper.getRegularTypeface(
                    itemView.context
                )
            binding.txtDateTime.typeface = typeface
            binding.txtEvent.typeface = typeface
            binding.textViewPlayButtonHint.typeface = typeface
            binding.textViewStopButtonHint.typeface = typeface
            binding.errorTextView.typeface = typeface
        }
    }

    /**
     * Exposes the ad card views that eventsAdCardsHelper.inflateAd fills.
     */
    class AdViewHolder(private val binding: EventItemCardviewAdBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun imageView(): ImageView = binding.image
        fun closeButton(): View = binding.closeButton
        fun bodyView(): TextView = binding.body
        fun titleView(): TextView = binding.title
        fun positiveButton(): Button = binding.positiveButton
        fun panel(): View = binding.panel
    }

    /**
     * Inner class, so it can read the adapter's playingEntity and player when deciding whether a
     * play button shows.
     */
    inner class PlayButtonHelper {
        /**
         * Caches one listener per card holder, so a rebind reuses it and its debounced collector
         * is started only once per holder.
         */
        private val listeners = HashMap<CardEventViewHolder, PlayButtonClickListener>()

        /**
         * Attaches the cached listener and hides the play button, because visible is false here.
         */
        fun init(
            itemView: CardEventViewHolder,
            event: CameraEventEntity,
        ) {
            itemView.playButtonView().run {
                setOnClickListener(
                    listeners.getOrPut(itemView) { PlayButtonClickListener(itemView, this) }
                )
            }
            updatePlayButton(itemView, false, event.clipUrl, event.id, isAdditional = false)
        }

        /**
         * Shows the play button only when asked and a clip URL exists; in any other case it is
         * hidden. The card that is actually playing keeps the button hidden and skips the
         * placeholder reset.
         */
        fun updatePlayButton(
            eventView: CardEventViewHolder,
            visible: Boolean,
            clipUrl: String?,
            eventId: String, isAdditional: Boolean,
        ) {
            val imageView = eventView.imageView()
            var visibility = View.VISIBLE
            if (visible && clipUrl != null) {
                if (playingEntity != null && playingEntity?.id == eventId && player?.isPlaying() == true) {
                    visibility = View.GONE
                    VideoPlayerWidget.setVisibilityAnimated(eventView.playButtonView(), visibility, true, true, null)
                    return
                }
                VideoPlayerWidget.resetView(eventView.loaderView())
                if (isAdditional) {
                    imageView.setImageDrawable(null)
                    imageView.setBackgroundColor(
                        ContextCompat.getColor(
                            eventView.itemView.context, R.color.colorGrayPreviewPlaceholder
                        )
                    )
                }
            } else {
                visibility = View.GONE
            }
            VideoPlayerWidget.setVisibilityAnimated(eventView.playButtonView(), visibility, true, true, null)
        }

        /**
         * Turns taps into a debounced stream: quick taps emit into a one-slot buffer, and only the
         * last one within 300 ms starts playback.
         */
        private inner class PlayButtonClickListener(
            private val itemView: CardEventViewHolder,
            private val imageView: ImageView,
        ) : View.OnClickListener {

            /**
             * One extra buffer slot lets tryEmit succeed without suspending while the collector is
             * busy.
             */
            private val flow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

            /**
             * Assumes the RecyclerView's context is a LifecycleOwner, otherwise the cast throws.
             * Collection pauses while the owner is not started.
             */
            init {
                (recycler.context as LifecycleOwner).lifecycleScope.launchWhenStarted {
                    flow.debounce(300).collect {
                        // The entity is read from the tag when the debounce fires, so playback
                        // follows whatever the holder is bound to at that moment.
                        openEventFor(itemView.itemView.tag as CameraEventEntity)
                        VideoPlayerWidget.animateOut(imageView)
                    }
                }
            }

            override fun onClick(v: View) {
                flow.tryEmit(Unit)
            }
        }
    }

    /**
     * Diffs two roster snapshots: items match by id, and contents match by equals.
     */
    private class EventsDiffCallback(
        private val oldRoster: ObjectsRoster<CameraEventEntity>,
        private val newRoster: ObjectsRoster<CameraEventEntity>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldRoster.size()
        override fun getNewListSize(): Int = newRoster.size()

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldRoster.get(oldItemPosition)!!
            val new = newRoster.get(newItemPosition)!!
            return old.id == new.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldRoster.get(oldItemPosition)!!
            val new = newRoster.get(newItemPosition)!!
            return old == new
        }
    }

    /**
     * HIDDEN adds no row; PROGRESS shows the spinner; ERROR shows the label row built with
     * footerClickListener.
     */
    enum class FooterState {
        HIDDEN,
        PROGRESS,
        ERROR
    }
}
