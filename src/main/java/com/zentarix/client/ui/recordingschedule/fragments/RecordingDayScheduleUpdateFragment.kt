/*
 * Lets the user add one recording interval (start time, end time and motion mode) to a single
 * weekday of a camera's schedule, and draws that day's existing intervals on a time frame view. A
 * private ViewState machine drives all buttons and the message area through renderState. Form
 * edits call updateStateFromForm, which compares the form with the day schedule held by the view
 * model. Saving builds a ScheduleCut and waits for the view model's addScheduleCut job, whose
 * outcome selects the success or error state. The back press and the copy button first check for
 * unsaved changes and offer to save or discard; the binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.livedata.parseHtml
import app.ui.binding.DayScheduleUpdateBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.simpleui.views.TimeFrameView
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.recordingschedule.DayScheduleWithModes
import com.zentarix.client.ui.recordingschedule.RecordingDayScheduleViewModel
import com.zentarix.client.ui.recordingschedule.RecordingWeeklyScheduleViewModel
import com.zentarix.client.ui.recordingschedule.ScheduleCut
import com.zentarix.client.ui.recordingschedule.getRecordingModeColor
import com.zentarix.client.ui.recordingschedule.getWeekDayNameRes
import com.zentarix.client.ui.recordingschedule.toTimeFrameItem
import com.zentarix.client.utility.correctSize
import com.zentarix.sdk.network.data.error.NetworkError
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.min

class RecordingDayScheduleUpdateFragment : Fragment() {

    /**
     * Only Modified enables the apply button. Applying, ApplyError and ApplySuccess are the
     * message states listed in messageStates. ApplySuccess carries the added cut so the success
     * text can name its mode and times.
     */
    private sealed class ViewState {
        object Reset : ViewState()
        object Pristine : ViewState()
        object Modified : ViewState()
        object Applying : ViewState()
        object ApplyError : ViewState()
        data class ApplySuccess(val cut: ScheduleCut) : ViewState()
    }

    /**
     * Read once from the fragment arguments; the cast fails if the argument is absent or of
     * another type.
     */
    private val weekDay by lazy {
        requireArguments().getSerializable("weekday_key") as WeekDay
    }

    /**
     * Set while the code checks a radio button itself, so the radio group listener does not
     * recompute the state before the start and end texts are updated.
     */
    private var ignoreCheckChanges = false
    /**
     * Last rendered state; onIntervalsChanged reads it so that new schedule data does not replace
     * a message state that is showing.
     */
    private var currentState: ViewState = ViewState.Reset

    /**
     * The custom factory ignores modelClass and always builds the day view model with the camera
     * id, the weekday and the screenState of the weekly view model. The weekly model comes from
     * the activity's store, so it is the instance any other fragment of that activity gets. A
     * missing camera id argument throws.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val cameraId = requireArguments().getString("camera_id_key")!!
                return RecordingDayScheduleViewModel(
                    cameraId,
                    weekDay,
                    createViewModelLazy(
                        RecordingWeeklyScheduleViewModel::class,
                        storeProducer = { requireActivity().viewModelStore }
                    ).value.screenState
                ) as T
            }
        })[RecordingDayScheduleViewModel::class.java]
    }

    /**
     * The placeholder texts have no separator, which is how endMinutes and startMinutes tell a
     * chosen time from an empty field.
     */
    private val timeSeparator: String = ":"

    /**
     * Works in GMT so that minutes since midnight, as milliseconds, format as a clock time and
     * parse back unchanged: "09:30" parses to 34,200,000 ms, which is 570 minutes.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT:0")
    }

    /**
     * Compared against state::class; each message state is an object or data class, so matching on
     * the class is enough.
     */
    private val messageStates = setOf(
        ViewState.ApplySuccess::class,
        ViewState.ApplyError::class,
        ViewState.Applying::class
    )

    /**
     * Null while the end field shows its placeholder. An end of day picked as 1440 is displayed as
     * "23:59" by setEndText, so it reads back here as 1439.
     */
    private val endMinutes: Int?
        get() {
            return binding.rangeView.endText?.takeIf {
                it.isNotBlank() && it.contains(timeSeparator)
            }?.let {
                val date = timeFormat.parse(it.toString())!!
                TimeUnit.MILLISECONDS.toMinutes(date.time).toInt()
            }
        }

    /**
     * Same parsing as endMinutes, for the start field; its text is never clamped.
     */
    private val startMinutes: Int?
        get() = binding.rangeView.startText?.takeIf {
            it.isNotBlank() && it.contains(timeSeparator)
        }?.let {
            val date = timeFormat.parse(it.toString())!!
            TimeUnit.MILLISECONDS.toMinutes(date.time).toInt()
        }

    /**
     * A mode is checked and both times have been picked.
     */
    private val isIntervalComplete: Boolean
        get() = binding.radioGroup.checkedRadioButtonId != -1 && startMinutes != null && endMinutes != null

    /**
     * True when an equal cut is already in the loaded day schedule. The schedule value must be
     * loaded, or the non-null assertion throws.
     */
    private val isIntervalSaved: Boolean
        get() = if (isIntervalComplete) {
            viewModel.getDayScheduleLiveData().value!!.daySchedule.contains(buildInterval())
        } else {
            false
        }

    /**
     * A complete form counts as unsaved unless it matches a saved cut; an incomplete form counts
     * as soon as any one field is filled.
     */
    private val hasUnsavedChanges: Boolean
        get() = if (isIntervalComplete) {
            !isIntervalSaved
        } else {
            startMinutes != null || endMinutes != null || binding.radioGroup.checkedRadioButtonId != -1
        }

    /**
     * Precondition: isIntervalComplete. With no checked mode getModeForId throws for -1, and a
     * missing time fails its non-null assertion.
     */
    private fun buildInterval(): ScheduleCut {
        val mode = getModeForId(binding.radioGroup.checkedRadioButtonId)
        val from = startMinutes!!
        val to = endMinutes!!
        return ScheduleCut(
            mode = mode,
            fromMinutes = from,
            toMinutesInclusive = to
        )
    }

    /**
     * Truncates, so 90 minutes gives 1 hour.
     */
    private fun minutesToHours(minutes: Int) = TimeUnit.MINUTES.toHours(minutes.toLong()).toInt()

    /**
     * min and max are exclusive bounds in minutes (null means unbounded), current sets the time
     * the dial opens on, and allowMidnightMax adds 00:00 as a choice that means the end of the
     * day.
     */
    private fun showTimePicker(
        min: Int?,
        max: Int?,
        current: Int?,
        allowMidnightMax: Boolean,
        onPick: (Int) -> Unit
    ) {
        val hourMinutes = TimeUnit.HOURS.toMinutes(1).toInt()

        // For current = 570 this gives 9 hours and 30 minutes.
        val currentHours = if (current == null) 0 else minutesToHours(current)
        val currentMinutes = if (current == null) 0 else (current - currentHours * hourMinutes)

        val minHours = if (min == null) 0 else minutesToHours(min)
        // With no upper bound the selectable hours run to 23.
        val maxHours = if (max == null) 23 else minutesToHours(max)

        TimePickerDialog.newInstance({ _, hours, minutes, _ ->
            // 00:00 picked as an end time means the end of the day
            if (hours == 0 && minutes == 0 && allowMidnightMax) {
                onPick(TimeUnit.DAYS.toMinutes(1).toInt())
            } else {
                // Any other pick becomes minutes since midnight, e.g. 13:45 gives 825.
                onPick(TimeUnit.HOURS.toMinutes(hours.toLong()).toInt() + minutes)
            }
        }, currentHours, currentMinutes, true).apply {
            correctSize()
            enableSeconds(false)
            // Candidates are Timepoints at steps of 15 minutes for each hour from minHours to
            // maxHours, kept only if strictly between min and max. With min = 570 the first start
            // is 09:45, and with max = 600 the last is 09:45 as well.
            setSelectableTimes(
                (minHours..maxHours)
                    .flatMap { h -> (0..60 step 15).map { m -> Timepoint(h, m) } }
                    .filter {
                        val minutes = it.hour * hourMinutes + it.minute
                        minutes > (min ?: Int.MIN_VALUE) && minutes < (max ?: Int.MAX_VALUE)
                    }
                    .plus(if (allowMidnightMax) listOf(Timepoint(0, 0)) else emptyList())
                    .toTypedArray()
            )
        }.show(childFragmentManager, null)
    }

    /**
     * Shows Applying, builds the cut from the form, then waits for the view model job. Any
     * completion with a throwable, cancellation included, goes to onError. Back press and copy
     * pass their own onSuccess to navigate, keeping the default error handling.
     */
    private fun applyInterval(
        onSuccess: (ScheduleCut) -> Unit = { renderState(ViewState.ApplySuccess(it)) },
        onError: (Throwable) -> Unit = { renderState(ViewState.ApplyError) }
    ) {
        renderState(ViewState.Applying)
        val interval = buildInterval()
        viewModel.addScheduleCut(interval).invokeOnCompletion { error ->
            if (error != null) {
                error.printStackTrace()
                onError(error)
            } else {
                onSuccess(interval)
            }
        }
    }

    /**
     * Null shows the "to" placeholder. Minutes are clamped to one millisecond before the end of
     * the day, so 1440 formats as "23:59" instead of wrapping to "00:00".
     */
    private fun setEndText(minutes: Int?) {
        binding.rangeView.endText = (
            minutes?.let {
                timeFormat.format(
                    min(
                        TimeUnit.DAYS.toMillis(1) - 1,
                        TimeUnit.MINUTES.toMillis(it.toLong())
                    )
                )
            }
                ?: requireContext().getString(R.string.archive_recording_to)
        )
    }

    /**
     * Null shows the "from" placeholder.
     */
    private fun setStartText(minutes: Int?) {
        binding.rangeView.startText = (
            minutes?.let {
                timeFormat.format(
                    TimeUnit.MINUTES.toMillis(it.toLong())
                )
            }
                ?: requireContext().getString(R.string.archive_recording_from)
        )
    }

    /**
     * Reset and ApplySuccess both clear the form and the selection, ready for a new interval. The
     * apply button is hidden after a result, dimmed while applying and enabled only in Modified.
     * The copy button is hidden only on error and disabled while applying.
     */
    private fun renderState(state: ViewState) {
        when (state) {
            ViewState.Reset,
            is ViewState.ApplySuccess -> {
                setStartText(null)
                setEndText(null)
                binding.radioGroup.clearCheck()
                binding.timeFrameView.frameSelection = (null)
            }
            else -> {
            }
        }

        binding.applyIntervalBtn.apply {
            visibility =
                if (state == ViewState.ApplyError || state is ViewState.ApplySuccess) View.GONE else View.VISIBLE
            alpha = if (state == ViewState.Applying) 0.5f else 1f
            isEnabled = state == ViewState.Modified
        }

        binding.copyToOtherDaysBtn.apply {
            visibility =
                if (state == ViewState.ApplyError) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            alpha = if (state == ViewState.Applying) 0.5f else 1f
            isEnabled = state != ViewState.Applying
        }

        // Posted to the message area's queue, so the icons and the messages flow change after this
        // call returns.
        binding.messagesFlow.post {
            updateStateViews(state)
        }

        binding.addIntervalBtn.visibility =
            if (state is ViewState.ApplySuccess) View.VISIBLE else View.GONE
        binding.tryAgainBtn.visibility =
            if (state is ViewState.ApplyError) View.VISIBLE else View.GONE
        binding.backEditingBtn.visibility =
            if (state is ViewState.ApplyError) View.VISIBLE else View.GONE

        binding.messageTitle.text = when (state) {
            is ViewState.Applying -> getString(R.string.archive_recording_applying_interval)
            is ViewState.ApplySuccess -> getString(R.string.archive_recording_interval_added)
            is ViewState.ApplyError -> getString(R.string.archive_recording_failed_to_add_interval)
            else -> ""
        }
        binding.messageBody.text = when (state) {
            is ViewState.Applying -> getString(R.string.vProgress_txtWaitNote)
            is ViewState.ApplySuccess -> getString(
                R.string.archive_recording_interval_for_time,
                getModeName(state.cut.mode),
                timeFormat.format(TimeUnit.MINUTES.toMillis(state.cut.fromMinutes.toLong())),
                timeFormat.format(TimeUnit.MINUTES.toMillis(state.cut.toMinutesInclusive.toLong()))
            )
            is ViewState.ApplyError -> getString(R.string.archive_recording_error_text)
            else -> ""
        }
        // In message states the selection is drawn transparent, so a cleared or pending selection
        // is not shown behind the message.
        binding.timeFrameView.frameSelectionColor = (
            if (!messageStates.contains(state::class)
            ) ContextCompat.getColor(
                requireContext(),
                R.color.recording_archive_time_frame_selection_color
            ) else Color.TRANSPARENT
        )
        // Stored last, after every view reflects the new state.
        currentState = state
    }

    /**
     * Shows the spinner, the success icon or the error icon for the matching state, and the
     * message area only in message states.
     */
    private fun updateStateViews(state: ViewState) {
        binding.progressView.visibility =
            if (state == ViewState.Applying) View.VISIBLE else View.GONE
        binding.successImg.visibility =
            if (state is ViewState.ApplySuccess) View.VISIBLE else View.GONE
        binding.errorImg.visibility =
            if (state == ViewState.ApplyError) View.VISIBLE else View.GONE

        binding.messagesFlow.visibility =
            if (messageStates.contains(state::class)) View.VISIBLE else View.GONE
    }

    /**
     * Starts from Reset. The start picker is bounded above by the current end and the end picker
     * below by the current start. When the other end is missing, the selection uses the picked
     * value for both ends.
     */
    private fun setUpListeners() {
        renderState(ViewState.Reset)

        binding.rangeView.setClickListeners({
            showTimePicker(null, endMinutes, startMinutes, false) {
                setStartText(it)
                binding.timeFrameView.frameSelection = (it to (endMinutes ?: it))
                updateStateFromForm()
            }
        }, {
            showTimePicker(startMinutes, null, endMinutes, true) {
                setEndText(it)
                binding.timeFrameView.frameSelection = ((startMinutes ?: it) to it)
                updateStateFromForm()
            }
        })

        // clearCheck reports -1; that and programmatic checks are ignored here.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (!ignoreCheckChanges && checkedId != -1) {
                updateStateFromForm()
            }
        }

        binding.applyIntervalBtn.setOnClickListener(::onSaveClicked)
        binding.tryAgainBtn.setOnClickListener(::onTryAgainClicked)
        binding.backEditingBtn.setOnClickListener(::onBackEditingClicked)
        // Tapping a drawn interval loads its mode, start and end into the form. The guard flag
        // keeps the check change from recomputing the state while the texts still hold old values.
        binding.timeFrameView.addSelectionListener(object : TimeFrameView.SelectionListener {
            override fun onSelectionClicked(sel: TimeFrameView.Selection) {
                binding.timeFrameView.frameSelection = (sel.fromMinutes to sel.toMinutes)
                ignoreCheckChanges = true
                getRadioButton(sel.tag as MotionMode).isChecked = true
                ignoreCheckChanges = false
                setStartText(sel.fromMinutes)
                setEndText(sel.toMinutes)
                updateStateFromForm()
            }

            override fun onSelectionsChanged(selections: List<TimeFrameView.Selection>) {
            }
        })
        binding.addIntervalBtn.setOnClickListener(::onAddIntervalClicked)
        binding.copyToOtherDaysBtn.setOnClickListener(::onCopyClicked)
        // Gives each radio button a circle tinted with its mode's colour. getModeForId throws if
        // the group holds a child with any other id.
        binding.radioGroup.children.forEach {
            val mode = getModeForId(it.id)
            getRadioButton(mode).apply {
                val drawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.shape_circle_filled_white_16dp
                )!!
                DrawableCompat.wrap(drawable).also {
                    DrawableCompat.setTint(it, mode.getRecordingModeColor(requireContext()))
                    DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_OVER)
                }
                    .also {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                            it,
                            null,
                            null,
                            null
                        )
                    }
            }
        }
    }

    private fun onSaveClicked(v: View) {
        applyInterval()
    }

    /**
     * Runs the apply button's click listener; the form is not cleared on error, so the same
     * interval is sent again.
     */
    private fun onTryAgainClicked(v: View) {
        binding.applyIntervalBtn.performClick()
    }

    /**
     * Back to editing keeps the form and enables apply again.
     */
    private fun onBackEditingClicked(v: View) {
        renderState(ViewState.Modified)
    }

    /**
     * Clears the form so another interval can be entered.
     */
    private fun onAddIntervalClicked(v: View) {
        renderState(ViewState.Reset)
    }

    /**
     * A complete, unsaved form offers three choices: save and then navigate, discard and navigate,
     * or stay. A partly filled form only asks whether to discard it. The weekday argument is
     * passed on to the copying screen.
     */
    private fun onCopyClicked(v: View) {
        val moveOn = {
            findNavController()
                .navigate(
                    R.id.action_recordingScheduleSettingsFragment_to_recordingScheduleCopyingFragment,
                    bundleOf(
                        "weekday_key" to requireArguments().getSerializable(
                            "weekday_key"
                        )
                    )
                )
        }
        if (hasUnsavedChanges) {
            val resetAndCopy = {
                setStartText(null)
                setEndText(null)
                binding.radioGroup.clearCheck()
                moveOn()
            }
            if (isIntervalComplete) {
                DialogHelper.showSettingsChangedDialog(
                    requireContext(),
                    { applyInterval(onSuccess = { moveOn() }) },
                    { resetAndCopy() },
                    { },
                ).show()
            } else {
                DialogHelper.showYesNoDialog(
                    requireContext(),
                    getString(R.string.archive_recording_unsaved_changes),
                    getString(R.string.archive_recording_move_back_dialog_text),
                    getString(R.string.archive_recording_continue),
                    getString(android.R.string.cancel),
                    { resetAndCopy() }
                )
            }
        } else {
            moveOn()
        }
    }

    /**
     * progressDialog is a local captured by the loading observer, so each new loading value closes
     * the previous dialog. Only true opens a new one, whose cancel calls confirmReset.
     */
    private fun observeViewModel() {
        viewModel.getDayScheduleLiveData().observe(viewLifecycleOwner) { onIntervalsChanged(it) }
        var progressDialog: MaterialDialog? = null
        viewModel.loading.observe(viewLifecycleOwner) { postedResetting ->
            progressDialog?.cancel()
            if (postedResetting != true) return@observe

            progressDialog = requireContext().run {
                DialogHelper.showCancellableDialog(
                    this,
                    R.string.archive_recording_resetting_schedule,
                    getString(R.string.vProgress_txtWaitNote),
                    Runnable { confirmReset() }
                )
            }
            progressDialog?.show()
        }
        viewModel.errorEvents.observe(viewLifecycleOwner) { postedError -> onErrorChanged(postedError) }
        viewModel.successEvents.observe(viewLifecycleOwner) { postedSuccess -> onResetDone(postedSuccess) }
    }

    /**
     * Null is ignored. Shows the radio button of each available mode and adds each cut of the day
     * to the time frame view. The state is recomputed only when no message is showing, so an
     * Applying or result message stays visible.
     */
    private fun onIntervalsChanged(it: DayScheduleWithModes?) {
        if (it == null) return

        it.availableModes.forEach { getRadioButton(it).visibility = View.VISIBLE }

        it.daySchedule.forEach { binding.timeFrameView.addSelection(it.toTimeFrameItem(requireContext())) }
        if (!messageStates.contains(currentState::class)) {
            updateStateFromForm()
        }
    }

    /**
     * Cancelling the progress dialog cancels the view model's pending job.
     */
    private fun confirmReset() {
        viewModel.cancelPendingJob()
    }

    /**
     * Null is ignored. Retry clears the events and requests the day reset again; skip only clears
     * the events.
     */
    private fun onErrorChanged(it: NetworkError?) {
        if (it == null) return

        DialogHelper.showNetworkErrorDialog(
            requireContext(),
            null,
            R.string.archive_recording_something_went_wrong,
            R.string.archive_recording_something_went_wrong_msg,
            object :
                DialogHelper.DialogListenerAdapter() {
                override fun onRetry() {
                    this@RecordingDayScheduleUpdateFragment.viewModel.clearEvents()
                    this@RecordingDayScheduleUpdateFragment.viewModel.resetDaySchedule()
                }

                override fun onSkip() {
                    this@RecordingDayScheduleUpdateFragment.viewModel.clearEvents()
                }
            },
            R.string.osd_settings_error_dialog_retry_btn_txt,
            R.string.cancel
        )
    }

    /**
     * Null is ignored. After the toast the form returns to Reset. resetCompletion is called four
     * seconds later in lifecycleScope, so it is dropped if the fragment is destroyed first.
     */
    private fun onResetDone(it: Unit?) {
        if (it == null) return

        Toast.makeText(
            requireContext(),
            requireActivity().getString(
                R.string.archive_recording_schedule_set_to_default,
                requireContext().getString(
                    weekDay.getWeekDayNameRes()
                )
            ),
            Toast.LENGTH_SHORT
        ).show()

        renderState(ViewState.Reset)
        lifecycleScope.launch {
            delay(4000L)
            viewModel.resetCompletion()
        }
    }

    private fun getModeName(mode: MotionMode): String {
        return getString(
            when (mode) {
                MotionMode.OFF -> R.string.archive_recording_no_cloud_recording
                MotionMode.DETECTION -> R.string.archive_recording_record_events_short
                MotionMode.CONTINUOUS -> R.string.archive_recording_continuous_recording
            }
        )
    }

    /**
     * Maps each mode to its radio button; the when is exhaustive over MotionMode.
     */
    private fun getRadioButton(mode: MotionMode) = when (mode) {
        MotionMode.OFF -> binding.disabledRadio
        MotionMode.DETECTION -> binding.recordEventsRadio
        MotionMode.CONTINUOUS -> binding.continuousRadio
    }

    /**
     * Inverse of getRadioButton; -1 or any other id throws.
     */
    private fun getModeForId(id: Int) = when (id) {
        binding.disabledRadio.id -> MotionMode.OFF
        binding.recordEventsRadio.id -> MotionMode.DETECTION
        binding.continuousRadio.id -> MotionMode.CONTINUOUS
        else -> throw IllegalStateException("unknown button $id")
    }

    /**
     * An incomplete form, or one equal to a saved cut, is Pristine with apply disabled. Picking
     * only a start time therefore stays Pristine, even though hasUnsavedChanges is already true.
     */
    private fun updateStateFromForm() {
        return renderState(
            if (!isIntervalComplete || isIntervalSaved) ViewState.Pristine else ViewState.Modified
        )
    }

    private fun resetSchedule() {
        viewModel.resetDaySchedule()
    }

    /**
     * Shown because onViewCreated calls setHasOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.recording_schedule_day, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DayScheduleUpdateBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * After this, any access through binding throws until the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    /**
     * The reset item asks for confirmation, with the weekday name in an HTML-parsed message;
     * confirming calls resetSchedule. The item is consumed either way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.reset_schedule -> {
                DialogHelper.showYesNoDialog(
                    requireContext(),
                    requireContext().getString(R.string.archive_recording_reset_schedule),
                    (
                        requireContext().getString(
                            R.string.archive_recording_are_you_sure_msg,
                            requireContext().getString(
                                weekDay.getWeekDayNameRes()
                            )
                        )
                    ).parseHtml(),
                    requireContext().getString(R.string.archive_recording_reset),
                    requireContext().getString(R.string.cancel),
                    { resetSchedule() }
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Backing field for binding, set only while the view exists.
     */
    private var _binding: DayScheduleUpdateBinding? = null
    private val binding get() = _binding!!

    /**
     * Listeners are set, and the form rendered as Reset, before the view model is observed. The
     * back callback lives with the view and follows the same save, discard or stay choices as the
     * copy button, but navigates up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setUpListeners()
        observeViewModel()

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            val navController = this@RecordingDayScheduleUpdateFragment.findNavController()
            if (hasUnsavedChanges) {
                if (isIntervalComplete) {
                    DialogHelper.showSettingsChangedDialog(
                        requireContext(),
                        { applyInterval(onSuccess = { navController.navigateUp() }) },
                        { navController.navigateUp() },
                        { },
                    ).show()
                } else {
                    DialogHelper.showYesNoDialog(
                        requireContext(),
                        getString(R.string.archive_recording_unsaved_changes),
                        getString(R.string.archive_recording_move_back_dialog_text),
                        getString(R.string.archive_recording_continue),
                        getString(android.R.string.cancel),
                        { navController.navigateUp() }
                    )
                }
            } else {
                navController.navigateUp()
            }
        }
    }
}
