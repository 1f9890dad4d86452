/*
 * Wraps a weekly schedule layout by looking up a checkbox, a label and a TimeFrameView for each of
 * the seven WeekDay values once, keeping each set in a map keyed by day. Callers register
 * listeners that report the day, read back which days are checked, push per-day ScheduleCut lists
 * into the frames, and enable or dim single days. Checkbox visibility is shared state:
 * setDaysVisible switches all of the checkboxes, and setDayEnabled reads it to choose one day's
 * visibility.
 */
package com.zentarix.client.ui.recordingschedule

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.common.model.WeekDay.FRI
import com.zentarix.client.common.model.WeekDay.MON
import com.zentarix.client.common.model.WeekDay.SAT
import com.zentarix.client.common.model.WeekDay.SUN
import com.zentarix.client.common.model.WeekDay.THU
import com.zentarix.client.common.model.WeekDay.TUE
import com.zentarix.client.common.model.WeekDay.WED
import com.zentarix.client.simpleui.views.TimeFrameView

internal class DaySelectorView(root: ConstraintLayout) {

    private val context = root.context
    /**
     * Keyed by day so that listeners and setters can map a view back to its WeekDay. All seven
     * days are present, so the !! and getValue lookups below find an entry for any WeekDay in this
     * list.
     */
    private val checkBoxes: HashMap<WeekDay, CheckBox> = hashMapOf(
            MON to root.findViewById(R.id.cbx_mon),
            TUE to root.findViewById(R.id.cbx_tue),
            WED to root.findViewById(R.id.cbx_wed),
            THU to root.findViewById(R.id.cbx_thu),
            FRI to root.findViewById(R.id.cbx_fri),
            SAT to root.findViewById(R.id.cbx_sat),
            SUN to root.findViewById(R.id.cbx_sun),
    )

    private val dayLabels: HashMap<WeekDay, TextView> = hashMapOf(
            MON to root.findViewById(R.id.day_label_mon),
            TUE to root.findViewById(R.id.day_label_tue),
            WED to root.findViewById(R.id.day_label_wed),
            THU to root.findViewById(R.id.day_label_thu),
            FRI to root.findViewById(R.id.day_label_fri),
            SAT to root.findViewById(R.id.day_label_sat),
            SUN to root.findViewById(R.id.day_label_sun),
    )

    private val timeFrames: HashMap<WeekDay, TimeFrameView> = hashMapOf(
            MON to root.findViewById(R.id.time_frame_mon),
            TUE to root.findViewById(R.id.time_frame_tue),
            WED to root.findViewById(R.id.time_frame_wed),
            THU to root.findViewById(R.id.time_frame_thu),
            FRI to root.findViewById(R.id.time_frame_fri),
            SAT to root.findViewById(R.id.time_frame_sat),
            SUN to root.findViewById(R.id.time_frame_sun),
    )

    /**
     * Each checkbox gets its own closure that captures its day, and a second call replaces the
     * earlier listener. Changing isChecked from code, as setDayChecked and clearDaySelection do,
     * also fires it when the state actually flips.
     */
    fun setDayCheckedListener(listener: (WeekDay, Boolean) -> Unit) {
        checkBoxes.forEach { (day, checkbox) ->
            checkbox.setOnCheckedChangeListener { _, checked -> listener(day, checked) }
        }
    }

    /**
     * Always returns all seven days, with unchecked days mapped to false, so isAnyDaySelected is
     * true only when at least one box is checked.
     */
    fun getDaySelection(): Map<WeekDay, Boolean> {
        return checkBoxes.mapValues { (_, cb) -> cb.isChecked }
    }

    fun isAnyDaySelected(): Boolean {
        return getDaySelection().any { (_, v) -> v }
    }

    fun isAnyDayVisible(): Boolean {
        // INVISIBLE and GONE checkboxes both count as not visible, so if every checkbox is either
        // hidden or a disabled INVISIBLE one, this returns false.
        return checkBoxes.any { (_, v) -> v.visibility == View.VISIBLE }
    }

    fun setDaysVisible(visible: Boolean) {
        checkBoxes.forEach {
            it.value.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setDayChecked(weekDay: WeekDay, checked: Boolean) {
        checkBoxes[weekDay]!!.isChecked = checked
    }

    fun setTimeFrameClickListener(listener: (WeekDay) -> Unit) {
        timeFrames.forEach { (day, frame) ->
            frame.setOnClickListener { listener(day) }
        }
    }

    fun setTimeFrameLongClickListener(listener: (WeekDay) -> Unit) {
        // Returning true consumes the long press, so the frame's click listener does not also fire
        // for it.
        timeFrames.forEach { (day, frame) ->
            frame.setOnLongClickListener { listener(day); true }
        }
    }

    /**
     * Cuts are only added, with nothing cleared first, so a second call stacks selections onto the
     * earlier ones. Days absent from the map keep their frames as they are. For example, {MON: [a,
     * b]} adds two selections to Monday's frame only.
     */
    fun setSchedule(newSchedule: Map<WeekDay, List<ScheduleCut>>) {
        newSchedule.forEach { (day, cuts) ->
            val timeline = timeFrames[day]!!
            cuts.forEach { timeline.addSelection(it.toTimeFrameItem(context)) }
        }
    }

    fun setDayEnabled(weekDay: WeekDay, enabled: Boolean) {
        // A disabled day is dimmed to half opacity on both its frame and its label, and its frame
        // stops taking clicks.
        with(timeFrames[weekDay]!!) {
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.5f
        }
        checkBoxes.getValue(weekDay).apply {
            // While any checkbox is still shown, an enabled day stays VISIBLE and a disabled one is
            // INVISIBLE, keeping its layout space; GONE otherwise. The check counts this checkbox itself.
            this.visibility = if (isAnyDayVisible()) {
                if (enabled) View.VISIBLE else View.INVISIBLE
            } else View.GONE
            this.isEnabled = enabled
        }
        dayLabels.getValue(weekDay).alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Each box that was checked fires the checked listener with false as it is cleared.
     */
    fun clearDaySelection() {
        checkBoxes.values.forEach { checkbox ->
            checkbox.isChecked = false
        }
    }
}
