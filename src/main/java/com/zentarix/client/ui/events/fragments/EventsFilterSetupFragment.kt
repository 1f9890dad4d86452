/*
 * A bottom-sheet dialog where the user picks a start and end date and time plus a set of event
 * types, then passes them to the parent fragment's EventsFilterViewModel. Both view models are
 * scoped to the parent fragment, and the state flow of EventFilterTypesViewModel drives the
 * loading flipper and fills the fields from the current filter. The chosen interval is stored only
 * in the text of the two constraint views. Pickers write formatted strings there, and every check
 * and the final filterBy call parse those strings back. Instants are shifted to local wall-clock
 * time for display and back to UTC when applied, while the chosen event types arrive from
 * EventsFilterTypesFragment as a fragment result.
 */
package com.zentarix.client.ui.events.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.extcam.cameraviewer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.zentarix.client.ui.events.EventFilterTypesViewModel
import com.zentarix.client.ui.events.EventsFilterViewModel
import com.zentarix.client.widget.ValidatingTimePickerDialog
import app.ui.binding.EventsFilterBinding
import app.eventtypes.EventType
import app.text.TimeUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EventsFilterSetupFragment : BottomSheetDialogFragment() {
    /**
     * Scoped to the parent fragment, so its loading state is shared with the screen that opened
     * this sheet and outlives the sheet.
     */
    private val filterViewModel by viewModels<EventFilterTypesViewModel>(
        ownerProducer = ::requireParentFragment
    )

    /**
     * Also parent-scoped; it supplies currentFilter and receives filterBy and clearFilter.
     */
    private val typesViewModel by viewModels<EventsFilterViewModel>(
        ownerProducer = ::requireParentFragment
    )

    /* Time-zones based mappings to handle events time zone diff. */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.US).applyFilterTimeZone()
    /**
     * Both formatters use the zero-offset filterTimeZone, so "13:30" parses to 48,600,000 ms and a
     * date parses to that day's UTC midnight. Adding a parsed date to a parsed time therefore
     * gives one instant in the same frame.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US).applyFilterTimeZone()
    /**
     * Keyed by EventType.type. It must be assigned by a Loaded state before updateSubtitle reads
     * it.
     */
    private lateinit var availableEventTypes: Map<String, EventType>
    /**
     * Type keys chosen on screen. An empty set is shown as "all types" and is passed unchanged to
     * filterBy.
     */
    private var selectedEventTypes = emptySet<String>()

    /**
     * Whether at least one of the filtering parameters has been set up.
     */
    private val hasActiveFilter
        get() = with(typesViewModel.currentFilter) {
            // Reads the filter already stored in typesViewModel, not choices on screen that have
            // not been applied yet.
            eventTypes != null || startTime != null || endTime != null
        }

    private var _binding: EventsFilterBinding? = null
    /**
     * Usable only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding: EventsFilterBinding get() = _binding!!

    private fun DateFormat.applyFilterTimeZone(): DateFormat {
        timeZone = filterTimeZone
        return this
    }

    /**
     * Adds the default zone's offset at this instant so the GMT formatters print local wall-clock
     * time. In a UTC+3 zone, 10,800,000 ms are added.
     */
    private fun Long.utcToLocal(): Long {
        val timeDiff = TimeZone.getDefault().getOffset(this)
        return this + timeDiff
    }

    /**
     * Reverses utcToLocal before values go to the view model. The offset is looked up at the
     * shifted value, not the original instant.
     */
    private fun Long.localToUTC(): Long {
        val timeDiff = TimeZone.getDefault().getOffset(this)
        return this - timeDiff
    }

    private fun updateScreenState(state: EventFilterTypesViewModel.ViewState) {
        when (state) {
            EventFilterTypesViewModel.ViewState.Loading -> binding.contentFlipper.displayedChild = 0
            // On error nothing changes, and the flipper keeps whichever child it was showing.
            EventFilterTypesViewModel.ViewState.Error -> Unit
            is EventFilterTypesViewModel.ViewState.Loaded -> with(binding.contentFlipper) {
                displayedChild = 1
                val currentFilter = typesViewModel.currentFilter
                // One instant fills both the start date text and the start time text.
                val startTimeMs = currentFilter.startTime?.time ?: TimeUtils.getDayStartMark()
                setStartTimeText(startTimeMs.utcToLocal())
                setEndTimeText(startTimeMs.utcToLocal())
                // The default end reads back the start date text written just above, so the start
                // fields must be set first.
                val endTimeMs = currentFilter.endTime?.time ?: TimeUtils.getDayEndMark(parseStartTime())
                setStartDateText(endTimeMs.utcToLocal())
                setEndDateText(endTimeMs.utcToLocal())
                // Assigned before setEventTypes because updateSubtitle resolves display names
                // through this map.
                availableEventTypes = state.types.associateBy { it.type }
                setEventTypes(currentFilter.eventTypes ?: emptySet())
                updateResetEnabled()
            }
        }
    }

    private fun updateSubtitle() {
        // Both an empty selection and a selection of every loaded type show the "all" text.
        if (selectedEventTypes.isEmpty()
            || selectedEventTypes.size == availableEventTypes.size
        ) {
            binding.normalState.typesTextBlock.subTitle = getString(R.string.events_filtered_types_all)
        } else {
            val subtitle = buildString {
                // With five selected keys, the subtitle is the first two names in the set's
                // iteration order, joined by ", ", followed by the "and other" string formatted
                // with 3.
                selectedEventTypes.take(2).forEachIndexed { index, eventTypeName ->
                    if (index != 0) append(", ")
                    // requireNotNull throws if a selected key is missing from the loaded types.
                    append(requireNotNull(availableEventTypes[eventTypeName]).name)
                }
                if (selectedEventTypes.size > 2) {
                    append(' ')
                    append(getString(R.string.events_filtered_and_other, selectedEventTypes.size - 2))
                }
            }
            binding.normalState.typesTextBlock.subTitle = subtitle
        }
    }

    /**
     * The single entry point for type changes, used both by the initial load and by results from
     * EventsFilterTypesFragment.
     */
    private fun setEventTypes(newEventTypes: Set<String>) {
        selectedEventTypes = newEventTypes
        updateResetEnabled()
        updateSubtitle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with this fragment as lifecycle owner, so results are delivered
        // once it is started. The request key and the bundle key must match what
        // EventsFilterTypesFragment sets on the same parent fragment manager.
        parentFragmentManager.setFragmentResultListener("events_types_filter_request", this) { _, resultBundle ->
            @Suppress("UNCHECKED_CAST")
            setEventTypes(resultBundle.get("events_types_filter") as Set<String>)
        }
    }

    override fun getTheme(): Int {
        return R.style.ThemeOverlay_Zentarix_BottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = EventsFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the sheet container to full height so the content is not clipped at its
        // wrapped size.
        dialog
            ?.findViewById<View>(R.id.design_bottom_sheet)
            ?.let { bottomSheet ->
                bottomSheet.layoutParams = bottomSheet.layoutParams.apply {
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

        // flowWithLifecycle and the view-lifecycle scope stop collection when the view is
        // destroyed, before the binding is cleared.
        filterViewModel.state
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        bindListeners()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Opens fully expanded at once, and the user can still drag it away.
        dialog.behavior.apply {
            isFitToContents = true
            isHideable = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    /**
     * The setters are cross-named. setStartTimeText and setEndTimeText write the date and time of
     * startTimeConstraint, while setStartDateText and setEndDateText write the date and time of
     * endTimeConstraint.
     */
    private fun setStartDateText(time: Long) {
        with(binding.normalState.endTimeConstraint) {
            startText = dateFormat.format(time)
        }
    }

    private fun setEndDateText(time: Long) {
        with(binding.normalState.endTimeConstraint) {
            endText = timeFormat.format(time)
        }
    }

    private fun setStartTimeText(time: Long) {
        with(binding.normalState.startTimeConstraint) {
            startText = dateFormat.format(time)
        }
    }

    private fun setEndTimeText(time: Long) {
        with(binding.normalState.startTimeConstraint) {
            endText = timeFormat.format(time)
        }
    }

    /**
     * Start pickers limit the date to end on or before the end date and check the chosen time
     * against the end instant. End pickers limit the date to between the start date and now and
     * check the time against the start instant.
     */
    private fun bindListeners() {
        // toolbar
        with(binding.toolbar) {
            setNavigationOnClickListener { dismiss() }
            // Clears the stored filter and closes the sheet. The click is consumed by returning
            // true.
            menu.findItem(R.id.reset).setOnMenuItemClickListener {
                typesViewModel.clearFilter()
                dismiss()
                true
            }
        }
        with(binding.normalState) {
            // interval start: date and time pickers
            startTimeConstraint.setClickListeners(
                startClickListener = {
                    showDatePicker(
                        currentValue = parseStartTime(),
                        dateRange = 0L to parseStartDate()
                    ) { time ->
                        onStartTimeSelected(time)
                    }
                },
                endClickListener = {
                    showTimePicker(
                        endDisplayingDateTime = parseEndTime()
                    ) { time ->
                        checkStartTime(time)
                    }
                })
            // interval end: date and time pickers
            endTimeConstraint.setClickListeners(
                startClickListener = {
                    showDatePicker(
                        currentValue = parseStartDate(),
                        dateRange = parseStartTime() to System.currentTimeMillis()
                    ) { time ->
                        onStartDateSelected(time)
                    }
                },
                endClickListener = {
                    showTimePicker(parseEndDate()) { time ->
                        checkEndTime(time)
                    }
                })
            // search event
            searchEventBtn.setOnClickListener {
                applyFilter()
            }
            // event types
            typesTextBlock.setOnClickListener {
                // Tapping again while the types sheet is already attached does nothing, which
                // stops duplicates from stacking.
                if (parentFragmentManager
                        .findFragmentByTag("filter_types_fragment_tag") != null
                ) return@setOnClickListener
                EventsFilterTypesFragment
                    .newInstance(selectedEventTypes.toSet())
                    .show(parentFragmentManager, "filter_types_fragment_tag")
            }
        }
    }

    /**
     * Combines the end date with the chosen time of day. If the start is 10:00 and the end is
     * 09:00 on the same day, the sum falls below the start instant, so a toast shows the start
     * time and false keeps the picker open. An equal instant is accepted.
     */
    private fun checkEndTime(time: Long): Boolean {
        val endDate = parseStartDate() + time
        return if (endDate < startDateRangeInMillis()) {
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.event_filtered_incorrect_end_time_interval,
                    timeFormat.format(parseEndTime())
                ),
                Toast.LENGTH_SHORT
            ).show()
            false
        } else {
            setEndDateText(time)
            true
        }
    }

    /**
     * The mirror of checkEndTime: the start date plus the chosen time must not exceed the end
     * instant. On rejection, the toast shows the end time of day.
     */
    private fun checkStartTime(time: Long): Boolean {
        val startTime = parseStartTime() + time
        return if (startTime > endDateRangeInMillis()) {
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.event_filtered_incorrect_start_time_interval,
                    timeFormat.format(parseEndDate())
                ),
                Toast.LENGTH_SHORT
            ).show()
            false
        } else {
            setEndTimeText(time)
            true
        }
    }

    /**
     * Converts both on-screen instants back to UTC and passes a copy of the selected types.
     */
    private fun applyFilter() {
        typesViewModel.filterBy(
            startDateRangeInMillis().localToUTC(),
            endDateRangeInMillis().localToUTC(),
            selectedEventTypes.toSet()
        )
        dismiss()
    }

    /**
     * The start instant equals the start date at UTC midnight plus the start time-of-day offset,
     * both parsed from startTimeConstraint.
     */
    private fun startDateRangeInMillis(): Long {
        return parseStartTime() + parseEndTime()
    }

    /**
     * The time text of startTimeConstraint, parsed as milliseconds since midnight.
     */
    private fun parseEndTime(): Long {
        return timeFormat.parse(binding.normalState.startTimeConstraint.endText!!.toString())!!.time
    }

    /**
     * The end instant, built the same way from endTimeConstraint.
     */
    private fun endDateRangeInMillis(): Long {
        return parseStartDate() + parseEndDate()
    }

    /**
     * The time text of endTimeConstraint, parsed as milliseconds since midnight.
     */
    private fun parseEndDate(): Long {
        return timeFormat.parse(binding.normalState.endTimeConstraint.endText!!.toString())!!.time
    }

    /**
     * @return Start time value (Unix timestamp) at the beginning of the day.
     */
    private fun parseStartTime(): Long {
        return dateFormat.parse(binding.normalState.startTimeConstraint.startText!!.toString())!!.time
    }

    /**
     * @return End time value (Unix timestamp) at the beginning of the day.
     */
    private fun parseStartDate(): Long {
        return dateFormat.parse(binding.normalState.endTimeConstraint.startText!!.toString())!!.time
    }

    /**
     * Receives the end date from its picker. If the interval is now empty or reversed, the end
     * time is reset to the time part of TimeUtils.getDayEndMark for the current moment.
     */
    private fun onStartDateSelected(time: Long) {
        setStartDateText(time)
        if (startDateRangeInMillis() >= endDateRangeInMillis()) {
            setEndDateText(TimeUtils.getDayEndMark(System.currentTimeMillis()).utcToLocal())
        }
    }

    /**
     * Receives the start date from its picker. If the start is no longer before the end, the start
     * time is reset to the time part of TimeUtils.getDayStartMark.
     */
    private fun onStartTimeSelected(time: Long) {
        setStartTimeText(time)
        if (startDateRangeInMillis() >= endDateRangeInMillis()) {
            setEndTimeText(
                TimeUtils.getDayStartMark()
                    .utcToLocal()
            )
        }
    }

    /**
     * Expects a time-of-day offset. For 48,600,000 ms, the hour is 48,600,000 / 3,600,000 = 13 and
     * the minute is 1,800,000 / 60,000 = 30, and the picked values are converted back the same
     * way.
     */
    private fun showTimePicker(
        endDisplayingDateTime: Long,
        setListener: (time: Long) -> Boolean
    ) {
        val hours = TimeUnit.HOURS.toMillis(1)
        val minutes = TimeUnit.MINUTES.toMillis(1)
        val selectedHour = endDisplayingDateTime / hours
        val selectedMin = (endDisplayingDateTime % hours) / minutes
        // Declared before construction so the callback can dismiss its own dialog. It is assigned
        // before show, so the callback never sees null.
        var currentDialog: ValidatingTimePickerDialog? = null
        currentDialog = ValidatingTimePickerDialog(
            requireContext(),
            R.style.TimePicker,
            selectedHour.toInt(), selectedMin.toInt(), true
        ) { hour: Int, minute: Int ->
            if (setListener(hour * hours + minute * minutes)) {
                // The dialog closes only when setListener accepts the time.
                currentDialog!!.dismiss()
            }
            updateResetEnabled()
        }

        currentDialog.show()
    }

    private fun updateResetEnabled() {
        binding.toolbar.menu.findItem(R.id.reset).isEnabled = hasActiveFilter
    }

    private fun showDatePicker(
        currentValue: Long,
        dateRange: Pair<Long, Long>,
        setListener: (time: Long) -> Unit
    ) {
        // allOf requires a day to pass both checks: not before dateRange.first and not after
        // dateRange.second.
        val dateValidator: CalendarConstraints.DateValidator =
            CompositeDateValidator.allOf(
                listOf(
                    DateValidatorPointForward.from(dateRange.first),
                    DateValidatorPointBackward.before(dateRange.second)
                )
            )
        // The calendar opens on the current month, whatever the selection is.
        val constraint = CalendarConstraints.Builder()
            .setOpenAt(System.currentTimeMillis())
            .setValidator(dateValidator)
            .build()
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(currentValue)
            .setCalendarConstraints(constraint)
            .setTitleText(R.string.events_filtered_date_range)
            .setTheme(R.style.EventsFilteredCalendarFullScreenTheme)
            .build()

        // The value is the chosen day at UTC midnight, which matches the zero-offset dateFormat
        // used to display it.
        datePicker.addOnPositiveButtonClickListener { value: Long ->
            setListener(value)
            updateResetEnabled()
            datePicker.dismiss()
        }
        datePicker.show(parentFragmentManager, "date_picker")
    }

    companion object {
        /**
         * Every formatter in this fragment uses this zero-offset GMT zone, so parsed dates and
         * times add up without any zone shift.
         */
        private val filterTimeZone: TimeZone
            get() = TimeZone.getTimeZone("GMT:0:0")
    }
}
