/*
 * Loads pages of camera events and turns each result into a ViewState that the screen observes
 * through state. Every load is a DataRequest emitted into a shared flow with replay 1. A collector
 * started in init runs doRequest for each request, one at a time and in order. The user's dates
 * and event types live in mutable fields. buildFilter merges them with per-page bounds, the camera
 * source and either the chosen or all available event types. The first Initial request is sent
 * only after repository.typesList emits, because that emission fills availableEventTypes.
 */
package com.zentarix.client.ui.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.legacy.ObjectsRoster
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.EventSource
import com.zentarix.sdk.network.data.v5.EventsFilter
import app.notification.NotificationCounter
import settings.CameraEventsRepository
import camera.CameraId
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

/**
 * When both serverId and cameraId are given, the list is limited to that one camera; if either is
 * null, events from all cameras are shown.
 */
class EventsFilterViewModel(serverId: String?, cameraId: Int?) : ViewModel(),
    KoinComponent {

    /**
     * The request type decides the page size, the error state and whether the list is replaced:
     * only LoadMore appends, all other types replace.
     */
    enum class RequestType {
        FetchNew, LoadMore, Initial, Filter
    }

    sealed class ViewState {

        sealed class Placeholder : ViewState() {
            object EmptyPlaceholder : Placeholder()
            object FilterPlaceholder : Placeholder()
        }

        sealed class Error : ViewState() {

            object ReplaceError : Error()

            sealed class AppendError : Error() {
                object FetchNewError : AppendError()
                object LoadMoreError : AppendError()
            }
        }

        object Loading : ViewState()

        /**
         * replace is true for every request type except LoadMore, whose result is appended to the
         * list already shown.
         */
        data class LoadingCompleted(
            val data: ObjectsRoster<CameraEventEntity>,
            val replace: Boolean = false
        ) : ViewState() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LoadingCompleted) return false

                if (data != other.data) return false
                if (replace != other.replace) return false

                return true
            }

            override fun hashCode(): Int {
                var result = data.hashCode()
                result = 31 * result + if (replace) 1 else 0
                return result
            }
        }
    }

    private val repository: CameraEventsRepository by inject()
    private val dataSource: NotificationCounter by inject()

    private val _state: MutableStateFlow<ViewState> = MutableStateFlow(ViewState.Loading)

    /**
     * Replay 1 keeps the last request so that retryButtonClicked can read it from replayCache and
     * send it again.
     */
    private val requests = MutableSharedFlow<DataRequest>(replay = 1)

    private val cameraSources: List<EventSource>? =
        if (serverId == null || cameraId == null) null else listOf(
            EventSource.camera(
                CameraId.create(
                    serverId,
                    cameraId
                )
            )
        )

    /**
     * Notification counter for the list of all cameras; empty when the list is limited to one camera.
     */
    val totalCount: Flow<Int> = if (cameraSources != null) {
        emptyFlow()
    } else {
        dataSource.notificationsCountFlow
    }

    init {

        // Each emission of the type list stores it and sends a new Initial request. That request
        // has no date bounds and uses all types, not the user's dates or types.
        viewModelScope.launch {
            repository.typesList.collect {
                availableEventTypes = it.toSet()
                val filter = EventsFilter(
                    limit = EVENTS_PER_REQUEST,
                    eventTypes = availableEventTypes,
                    sources = cameraSources
                )
                requests.emit(DataRequest(filter, RequestType.Initial))
            }
        }

        // onEach handles requests one after another, so a request is not processed until the
        // previous doRequest returns.
        requests.onEach { doRequest(it) }.launchIn(viewModelScope)
    }

    /**
     * buildFilter reads this field when eventTypes is null, so it must be set by the first
     * typesList emission before filterBy or requestPage build a filter.
     */
    private lateinit var availableEventTypes: Set<String>
    private var dateFrom: Date? = null
    private var dateTo: Date? = null
    /**
     * Null means no type restriction; buildFilter then uses availableEventTypes.
     */
    private var eventTypes: Set<String>? = null

    /**
     * Cancelling this job stops only a pending emit into requests, not a doRequest that the
     * collector is already running.
     */
    private var requestJob: Job? = null

    val state: StateFlow<ViewState>
        get() = _state.asStateFlow()

    private fun hasActiveFilter(): Boolean = dateFrom != null || dateTo != null || eventTypes != null

    /**
     * Returns the later of two dates, treating null as no bound. For example, a null page start
     * with dateFrom at 10:00 gives 10:00.
     */
    private fun Date?.maxDateWith(other: Date?): Date? {
        if (this == null) return other
        if (other == null) return this
        return if (this < other) other else this
    }

    /**
     * Returns the earlier of two dates. For example, loadMore(before = 12:00) with dateTo at 15:00
     * gives an end time of 12:00.
     */
    private fun Date?.minDateWith(other: Date?): Date? {
        if (this == null) return other
        if (other == null) return this
        return if (this > other) other else this
    }

    private fun requestPage(type: RequestType, from: Long? = null, to: Long? = null) {
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            // With EVENTS_PER_REQUEST at 30, a LoadMore page asks for 15 events and every other
            // type asks for 30.
            val limit = if (type == RequestType.LoadMore) EVENTS_PER_REQUEST / 2 else EVENTS_PER_REQUEST
            val data = buildFilter(limit, from?.let { Date(it) }, to?.let { Date(it) })
            requests.emit(DataRequest(data, type))
        }
    }

    private fun errorStateFor(requestType: RequestType): ViewState.Error {
        return when (requestType) {
            RequestType.Initial,
            RequestType.Filter -> ViewState.Error.ReplaceError
            RequestType.FetchNew -> ViewState.Error.AppendError.FetchNewError
            RequestType.LoadMore -> ViewState.Error.AppendError.LoadMoreError
        }
    }

    private suspend fun doRequest(request: DataRequest) {
        if (_state.value is ViewState.Error) {
            // replace current error state with Loading.
            _state.emit(ViewState.Loading)
        }
        // Without an access token, no call is made and the error state for this request type is
        // shown at once.
        if (!getNetworkSdk().hasAccessToken()) {
            _state.emit(errorStateFor(request.requestType))
            return
        }
        val newEvents = try {
            // Only the first value of the repository flow is used; a NetworkError becomes the
            // error state for the request type.
            repository.requestEvents(request.filter).first()
        } catch (e: NetworkError) {
            _state.emit(errorStateFor(request.requestType))
            return
        }
        if (newEvents.isEmpty()) {
            val newState: ViewState = when (request.requestType) {
                RequestType.Initial -> ViewState.Placeholder.EmptyPlaceholder
                RequestType.Filter -> ViewState.Placeholder.FilterPlaceholder
                // A FetchNew request that returns nothing shows the filter placeholder only while
                // a date or type filter is set.
                RequestType.FetchNew -> if (hasActiveFilter()) {
                    ViewState.Placeholder.FilterPlaceholder
                } else {
                    ViewState.Placeholder.EmptyPlaceholder
                }
                // An empty LoadMore result leaves the list as it is: an empty roster with replace
                // false adds nothing.
                RequestType.LoadMore -> ViewState.LoadingCompleted(ObjectsRoster())
            }
            _state.emit(newState)
            return
        }
        _state.emit(ViewState.LoadingCompleted(ObjectsRoster(newEvents), request.requestType != RequestType.LoadMore))
        // This runs only when events are shown for all cameras and the request was not LoadMore.
        if (cameraSources == null && request.requestType != RequestType.LoadMore) {
            // The notification counter is shown only for all cameras and is
            // cleared after the user gets a new list of events.
            // After paging (LoadMore) the counter is not reset.
            dataSource.clearNotifications()
        }
    }

    /**
     * Page bounds are narrowed by the user's dates: the start is the later of the two and the end
     * is the earlier.
     */
    private fun buildFilter(limit: Int, from: Date? = null, to: Date? = null) = EventsFilter(
        limit = limit,
        startTime = from.maxDateWith(dateFrom),
        endTime = to.minDateWith(dateTo),
        eventTypes = (eventTypes ?: availableEventTypes),
        sources = cameraSources
    )

    /**
     * Fetch new events
     */
    fun fetchNewEvents() {
        requestPage(RequestType.FetchNew, null, null)
    }

    /**
     * Remove all filter params except source
     */
    fun clearFilter() {
        filterBy(null, null, null)
    }

    fun retryButtonClicked() {
        viewModelScope.launch {
            // If no request has been sent yet, the replay cache is empty and nothing happens.
            val oldRequest = requests.replayCache.firstOrNull() ?: return@launch
            // Initial and Filter errors are replaced by Loading here. For append errors, doRequest
            // itself swaps the error for Loading when the request runs.
            when (oldRequest.requestType) {
                RequestType.Initial,
                RequestType.Filter -> _state.emit(ViewState.Loading)
                else -> {
                    // keep error state
                }
            }
            requests.emit(oldRequest)
        }
    }

    /**
     * Load next chunk of the events.
     * @param before upper time bound of the requested events chunk
     */
    fun loadMore(before: Long) {
        // before becomes the page's end time, limited further by dateTo in buildFilter. The page
        // has no start bound other than dateFrom.
        requestPage(RequestType.LoadMore, null, before)
    }

    /**
     * Fetch a new list of events with specified filter params
     */
    fun filterBy(from: Long? = null, to: Long? = null, eventTypes: Set<String>? = null) {
        dateFrom = if (from != null) Date(from) else null
        dateTo = if (to != null) Date(to) else null
        // An empty set is stored as null, so it means all available types rather than no types.
        this.eventTypes = if (eventTypes.isNullOrEmpty()) null else eventTypes
        viewModelScope.launch {
            _state.emit(
                ViewState.Loading
            )
            // The filter request has no page bounds, so only the new dates and types limit it.
            val request = DataRequest(buildFilter(EVENTS_PER_REQUEST, null, null), RequestType.Filter)
            requests.emit(request)
        }
    }

    /**
     * Gives only the user's dates and types, without limit or sources, as EventsFilter is built
     * here.
     */
    val currentFilter: EventsFilter get() {
        return EventsFilter(startTime = dateFrom, endTime = dateTo, eventTypes = eventTypes)
    }

    data class DataRequest(
        val filter: EventsFilter,
        val requestType: RequestType
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DataRequest) return false

            if (filter != other.filter) return false
            if (requestType != other.requestType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = filter.hashCode()
            result = 31 * result + requestType.hashCode()
            return result
        }
    }

    companion object {
        /**
         * Page size for Initial, Filter and FetchNew requests; LoadMore uses half of it.
         */
        const val EVENTS_PER_REQUEST = 30
    }
}
