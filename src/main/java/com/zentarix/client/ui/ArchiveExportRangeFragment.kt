/*
 * Lets the user pick a start and end moment for an archive export, keeping the pair ordered,
 * within a maximum length and not later than the current time. The four button texts are the only
 * place the range is stored: each holds a day or a time of day, formatted in GMT after the device
 * zone's offset has been added, so the text shows local wall-clock time, and every read parses the
 * text back. Each edit from the date or time pickers runs a clamp pipeline on the opposite end,
 * then reports the range to the host activity, converted back to epoch milliseconds. The date
 * picker first loads per-day archive availability, so only days with records can be chosen.
 */
package com.zentarix.client.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.text.TimeUtils
import app.ui.binding.ArchiveExportSetupBinding
import com.extcam.cameraviewer.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.zentarix.client.utility.correctSize
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.ExportDatesAvailabilityInteractor

/**
 * Gets its Koin dependencies by injection and its inputs from the arguments bundle that
 * newInstance builds; onViewCreated must read those arguments before any clamp runs.
 */
class ArchiveExportRangeFragment : Fragment(), KoinComponent {

    /**
     * Set from the arguments in onViewCreated. Reading it earlier throws, because of the notNull
     * delegate.
     */
    private var maxExportDuration: Long by Delegates.notNull()
    /**
     * Parses a time text to milliseconds since GMT midnight, so the result can be added straight
     * to a parsed date.
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat(
        "kk:mm:ss", Locale.US
    ).apply {
        this.timeZone = TimeZone.getTimeZone("GMT:0:00")
    }
    /**
     * Parses a date text to GMT midnight of that day in milliseconds; the time part is dropped on
     * format.
     */
    private val dateFormat = SimpleDateFormat(
        "dd/MM/yyyy", Locale.US
    ).apply {
        this.timeZone = TimeZone.getTimeZone("GMT:0:00")
    }
    private val archiveCalendarRepository: ExportDatesAvailabilityInteractor by inject()
    private val logger: Logger by inject()

    /**
     * Spans one year back from construction time and is sent as the window for every archive
     * calendar request.
     */
    private val timeRange: LongRange = LongRange(
        TimeUtils.previousYearFromTimeStamp(
            TimeUtils.currentTimeMillis()
        ), TimeUtils.currentTimeMillis()
    )
    /**
     * Filled in onViewCreated; both calendar requests use it.
     */
    private lateinit var cameraId: String
    private var binding: ArchiveExportSetupBinding? = null

    /**
     * Throws outside the span from onCreateView to onDestroyView, so every parse and set helper
     * below must run only while the view exists.
     */
    private val requireBinding get() = binding!!

    companion object {
        private const val START_TIME_TAG = "start_time_tag"
        private const val END_TIME_TAG = "end_time_tag"
        private const val CAMERA_ID_TAG = "camera_id_tag"
        private const val MAX_EXPORT_DURATION_TAG = "max_export_duration_tag"

        /**
         * Packs the range as epoch milliseconds plus the camera and the maximum span in
         * milliseconds; onViewCreated converts the times to local display values.
         */
        @JvmStatic
        fun newInstance(startTime: Long, endTime: Long, cameraId: String, maxExportDuration: Long): ArchiveExportRangeFragment {
            return ArchiveExportRangeFragment().apply {
                arguments = bundleOf(
                    START_TIME_TAG to startTime,
                    END_TIME_TAG to endTime,
                    CAMERA_ID_TAG to cameraId,
                    MAX_EXPORT_DURATION_TAG to maxExportDuration,
                )
            }
        }
    }

    /**
     * Implemented by the host activity, which gets true epoch milliseconds. If the activity does
     * not implement it, changes and export clicks are silently dropped.
     */
    interface ArchiveExportRangeListener {
        fun onRangeChanged(startTime: Long, endTime: Long)
        fun onExportRequested(startTime: Long, endTime: Long)
    }

    /**
     * Called after clampStartToEnd, so the span is never negative here and only an overly long
     * range moves the start.
     */
    private fun adjustStartToMaxDuration() {
        if (endTimestamp() - startTimestamp() > maxExportDuration) {
            val newStart = endTimestamp() - maxExportDuration
            // The date must be written first, because the next line rereads startDate() to get the
            // time of day. Example: end on day D at 10:00 with a 2 h maximum gives newStart
            // D+08:00, date D, time 8 h.
            setStartDate(newStart)
            setStartTime(newStart - startDate())
            Toast.makeText(
                requireContext(),
                requireContext().getString(R.string.export_range_adjusted_from_start, TimeUnit.MILLISECONDS.toHours(maxExportDuration)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Mirror of adjustStartToMaxDuration: the start stays fixed and the end is pulled back to
     * start plus the maximum.
     */
    private fun adjustEndToMaxDuration() {
        if (endTimestamp() - startTimestamp() > maxExportDuration) {
            val newEnd = startTimestamp() + maxExportDuration
            // Date before time, for the same reread reason as the start side.
            setEndDate(newEnd)
            setEndTime(newEnd - endDate())
            Toast.makeText(
                requireContext(),
                requireContext().getString(R.string.export_range_adjusted_from_end, TimeUnit.MILLISECONDS.toHours(maxExportDuration)),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Ensures start does not follow end: first the start day is capped at the end day, then, if
     * the same day still has a later start time, the start time is put just before the end.
     */
    private fun clampStartToEnd() {
        setStartDate(kotlin.math.min(endDate(), startDate()))
        if (startTimestamp() > endTimestamp()) {
            if (endTime() == 0L) {
                // End is at midnight: move the start to the last second of the previous day
                setStartDate(startDate() - TimeUnit.DAYS.toMillis(1))
                // One millisecond before the next midnight; with second precision in the text it
                // shows as 23:59:59.
                setStartTime(TimeUnit.DAYS.toMillis(1) - 1)
            } else {
                // Example: end 14:00:00 sets the start to 13:59:59.
                setStartTime(endTime() - TimeUnit.SECONDS.toMillis(1))
            }
        }
    }

    /**
     * Moves the end day up to the start day if needed, then puts the end one second after the
     * start when the times are still reversed.
     */
    private fun clampEndToStart() {
        setEndDate(maxOf(startDate(), endDate()))
        if (startTimestamp() > endTimestamp()) {
            setEndTime(startTime() + TimeUnit.SECONDS.toMillis(1))
        }
    }

    /**
     * Compares in the same offset-shifted scale the buttons use. Only the two time fields are
     * rewritten; the date texts keep their value.
     */
    private fun clampToNow() {
        val calendar = System.currentTimeMillis() + (TimeZone.getDefault().getOffset(System.currentTimeMillis()))
        if (endTimestamp() > calendar) {
            setStartTime(calendar - TimeUnit.SECONDS.toMillis(1))
            setEndTime(calendar)
        }
    }

    /**
     * Runs in the fragment's lifecycle scope, so the request is cancelled with the fragment. On
     * failure it logs and offers a retry that repeats the same request with the same callback.
     */
    private fun fetchArchiveCalendar(onFetched: (Map<Long, Boolean>) -> Unit) {
        lifecycleScope.launch {
            try {
                val calendar = archiveCalendarRepository.getArchiveCalendar(cameraId, timeRange.first, timeRange.last)
                onFetched(calendar)
            } catch (ex: Exception) {
                logger.error(ex)
                DialogHelper.showErrorMessageRes(requireContext(), 0, R.string.errNetwUnavailable, object : DialogHelper.DialogListener {
                    override fun onRetry() {
                        fetchArchiveCalendar(onFetched)
                    }

                    override fun onSkip() {
                    }
                }, 0, 0)
            }
        }
    }

    /**
     * Each read reparses the button text; parse throws if the text is not in the format, so the
     * texts should be written only through the set helpers.
     */
    private fun endDate() = dateFormat.parse(requireBinding.endDateBtn.text.toString())!!.time
    private fun endTime() = timeFormat.parse(requireBinding.endTimeBtn.text.toString())!!.time
    /**
     * Shifted local timestamp; subtract the zone offset to get epoch milliseconds.
     */
    private fun endTimestamp() = endDate() + endTime()

    private fun startDate() = dateFormat.parse(requireBinding.startDateBtn.text.toString())!!.time
    private fun startTime() = timeFormat.parse(requireBinding.startTimeBtn.text.toString())!!.time
    private fun startTimestamp() = startDate() + startTime()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ArchiveExportSetupBinding.inflate(inflater, container, false).also {
        // Kept until onDestroyView clears it, which stops the fragment holding the view
        // afterwards.
        binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the zone offset so the GMT formatters show local time. Example: start 1,000,000 ms
        // at +3 h becomes 11,800,000, shown as 01/01/1970 03:16:40.
        TimeZone.getDefault().getOffset(requireArguments().getLong(START_TIME_TAG)).let { offset ->
            setStartTime(requireArguments().getLong(START_TIME_TAG) + offset)
            setStartDate(requireArguments().getLong(START_TIME_TAG) + TimeZone.getDefault().getOffset(requireArguments().getLong(START_TIME_TAG)))
        }
        TimeZone.getDefault().getOffset(requireArguments().getLong(END_TIME_TAG)).let { offset ->
            setEndTime(requireArguments().getLong(END_TIME_TAG) + offset)
            setEndDate(requireArguments().getLong(END_TIME_TAG) + TimeZone.getDefault().getOffset(requireArguments().getLong(END_TIME_TAG)))
        }
        // Must come before any picker opens, since both calendar requests read cameraId.
        cameraId = requireArguments().getString(CAMERA_ID_TAG)!!
        // Set before any listener can fire, because the adjust steps read it.
        maxExportDuration = requireArguments().getLong(MAX_EXPORT_DURATION_TAG)
        // Loads the availability once when the view opens; on failure the retry dialog comes up
        // right away.
        fetchArchiveCalendar {

        }
        requireBinding.startDateBtn.setOnClickListener { onStartDateClick() }
        requireBinding.endDateBtn.setOnClickListener { onEndDateClick() }
        requireBinding.startTimeBtn.setOnClickListener { onStartTimeClick() }
        requireBinding.endTimeBtn.setOnClickListener { onEndTimeClick() }
        requireBinding.exportBtn.setOnClickListener { onExportClick() }
    }

    /**
     * Runs after an end edit. Ordering comes first so the duration check sees a non-negative span,
     * and the now-clamp runs last so it acts on the final values.
     */
    private fun onStartChanged() {
        clampStartToEnd()
        adjustStartToMaxDuration()
        clampToNow()
        notifyRangeChanged()
    }

    /**
     * Runs after a start edit. The start stays where the user put it and the end is moved to fit
     * around it.
     */
    private fun onEndChanged() {
        clampEndToStart()
        adjustEndToMaxDuration()
        clampToNow()
        notifyRangeChanged()
    }

    /**
     * Removes the offset that was added for display, looking up the offset at the shifted value,
     * to give epoch milliseconds.
     */
    private fun notifyRangeChanged() {
        (requireActivity() as? ArchiveExportRangeListener)?.onRangeChanged(
            startTimestamp() - TimeZone.getDefault().getOffset(startTimestamp()),
            endTimestamp() - TimeZone.getDefault().getOffset(endTimestamp())
        )
    }

    private fun onStartDateClick() {
        showDatePicker(startDate()) { timestamp ->
            setStartDate(timestamp)
            // The end-side pipeline runs here on purpose: the start the user just picked stays
            // fixed and the end is adjusted.
            onEndChanged()
        }
    }

    private fun onEndDateClick() {
        showDatePicker(endDate()) { timestamp ->
            setEndDate(timestamp)
            // Likewise, the start is adjusted around the picked end.
            onStartChanged()
        }
    }

    private fun onStartTimeClick() {
        showTimePicker(
            startTime(),
            TimeUtils.isSameDay(
                System.currentTimeMillis(),
                startDate()
            )
        ) { timestamp ->
            setStartTime(timestamp)
            onEndChanged()
        }
    }

    private fun onEndTimeClick() {
        showTimePicker(
            endTime(),
            TimeUtils.isSameDay(
                System.currentTimeMillis(),
                endDate()
            )
        ) { timestamp ->
            setEndTime(timestamp)
            onStartChanged()
        }
    }

    /**
     * Sends the current texts converted to epoch milliseconds, the same way notifyRangeChanged
     * does; this path runs no clamps.
     */
    private fun onExportClick() {
        (requireActivity() as? ArchiveExportRangeListener)?.onExportRequested(
            startTimestamp() - TimeZone.getDefault().getOffset(startTimestamp()),
            endTimestamp() - TimeZone.getDefault().getOffset(endTimestamp())
        )
    }

    /**
     * The formatter writes only the date part, so a full shifted timestamp can be passed; the set
     * helpers below work the same way.
     */
    private fun setEndDate(timestamp: Long) {
        requireBinding.endDateBtn.text = dateFormat.format(timestamp)
    }

    private fun setEndTime(timestamp: Long) {
        requireBinding.endTimeBtn.text = timeFormat.format(timestamp)
    }

    private fun setStartDate(timestamp: Long) {
        requireBinding.startDateBtn.text = dateFormat.format(timestamp)
    }

    private fun setStartTime(timestamp: Long) {
        requireBinding.startTimeBtn.text = timeFormat.format(timestamp)
    }

    /**
     * Fetches availability on each open, so the picker reflects the current archive. On failure it
     * offers a retry that reopens the whole flow with the same arguments.
     */
    private fun showDatePicker(
        timeMillis: Long,
        onResult: (timeMillis: Long) -> Unit,
    ) {
        lifecycleScope.launch {
            // Written by the child job and read by the parent; both run in lifecycleScope, so the
            // child can only set it while the fetch is suspended.
            var handle: DialogHelper.ProgressHandle? = null
            // The progress dialog appears only if loading is not finished within 16 ms
            val jobProgress = launch {
                delay(16L)
                if (isActive) {
                    handle = DialogHelper.showProgressDialog(
                        requireContext(),
                        R.string.msgArchiveLoading,
                        {},
                        false,
                    )
                }
            }

            val result = try {
                archiveCalendarRepository.getArchiveCalendar(
                    cameraId,
                    timeRange.first,
                    timeRange.last,
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                logger.error(ex)
                // The job is cancelled before the dismiss so a dialog cannot appear after the
                // error is shown.
                jobProgress.cancel()
                handle?.dismiss()
                DialogHelper.showFatalError(requireContext(),
                    getString(R.string.errNetwUnavailable),
                    object : DialogHelper.DialogListener {
                        override fun onRetry() {
                            showDatePicker(timeMillis, onResult)
                        }

                        override fun onSkip() {
                        }
                    },
                    com.extcam.cameraviewer.R.string.cameraLayoutsList_sync_retry,
                    com.extcam.cameraviewer.R.string.cancel
                )
                // Skips opening the picker, since there is no calendar to validate against.
                return@launch
            }
            jobProgress.cancel()
            handle?.dismiss()
            showDatePickerDialog(timeMillis, onResult, result)
        }
    }

    private fun showDatePickerDialog(
        timeMillis: Long,
        onResult: (timeMillis: Long) -> Unit,
        archiveCalendar: Map<Long, Boolean>,
    ) {
        val timeZone = TimeZone.getDefault()
        // The incoming value has the offset added once more before it becomes the initial
        // selection.
        val selection = timeMillis + timeZone.getOffset(timeMillis)
        // Selectable range runs from one year before now up to now, matching the window in
        // timeRange.
        val from = TimeUtils.previousYearFromTimeStamp(System.currentTimeMillis())
        // Only days that have archive records can be picked
        val dateValidator = ArchiveDaysValidator(archiveCalendar, timeZone)
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(selection)
            .setCalendarConstraints(
                CalendarConstraints.Builder()
                    .setStart(from)
                    .setEnd(System.currentTimeMillis())
                    .setValidator(dateValidator)
                    .build()
            )
            .setTheme(R.style.PlayerDateRangeCalendarTheme)
            .build()
        // MaterialDatePicker returns GMT midnight of the chosen day, which dateFormat shows
        // unchanged.
        picker.addOnPositiveButtonClickListener { date ->
            onDatePicked(picker, onResult, date)
        }
        picker.show(childFragmentManager, "date_picker")
    }

    private fun onDatePicked(
        datePicker: MaterialDatePicker<Long>,
        func: (Long) -> Unit,
        date: Long,
    ) {
        datePicker.dismiss()
        func(date)
    }

    /**
     * isToday caps the choice at the current local time, so a time later today cannot be picked.
     */
    private fun showTimePicker(
        timeMillis: Long,
        isToday: Boolean,
        onResult: (timeMillis: Long) -> Unit,
    ) {
        val calendar = Calendar.getInstance(TimeZone.getDefault()).also {
            // Removes the display offset so the local Calendar fields read back the shown time.
            // Example: 03:16:40 is 11,800,000 ms; at +3 h that gives 1,000,000 ms, whose local
            // hour is 3.
            it.timeInMillis = timeMillis - TimeZone.getDefault().getOffset(timeMillis)
        }
        val timePickerDialog = TimePickerDialog.newInstance(
            { _, hour, minute, second ->
                onTimePicked(onResult, hour, minute, second)
            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            true
        )

        timePickerDialog.correctSize()
        timePickerDialog.enableSeconds(true)
        if (isToday) {
            val calendarNow = Calendar.getInstance(TimeZone.getDefault())
            val endTimepointDuringToday = Timepoint(
                calendarNow.get(Calendar.HOUR_OF_DAY),
                calendarNow.get(Calendar.MINUTE),
                calendarNow.get(Calendar.SECOND)
            )
            timePickerDialog.setMaxTime(endTimepointDuringToday)
        }
        timePickerDialog.show(
            childFragmentManager,
            null
        )
    }

    /**
     * Gives milliseconds since midnight, the same unit timeFormat parses. Example: 8:30:15 gives
     * 28,800,000 + 1,800,000 + 15,000 = 30,615,000.
     */
    private fun onTimePicked(onResult: (Long) -> Unit, hour: Int, minute: Int, second: Int) {
        onResult(
            (hour * TimeUnit.HOURS.toMillis(1))
                    + (minute * TimeUnit.MINUTES.toMillis(1))
                    + (second * TimeUnit.SECONDS.toMillis(1))
        )
    }

}

/** Parcelled with the date picker's state, so a picker restored after the activity is recreated keeps its days. */
@Parcelize
internal class ArchiveDaysValidator(
    private val archiveCalendar: Map<Long, Boolean>,
    private val timeZone: TimeZone,
) : CalendarConstraints.DateValidator {

    /**
     * The picker passes GMT midnight; subtracting the offset gives the epoch of local midnight,
     * which must be the map key. Example: at +3 h, GMT midnight of 1 Jan looks up 21:00 GMT on 31
     * Dec. Days missing from the map are disabled.
     */
    override fun isValid(date: Long): Boolean {
        return archiveCalendar[date - timeZone.getOffset(date)] ?: false
    }
}
