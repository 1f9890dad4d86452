/*
 * Binds a toggle row to a SettingsToggleItem and forwards each check change, with the holder, to a
 * callback. bind updates the title and subtitle only when they differ from the last bound row. It
 * sets the switch through setCheckedSilently only when the shown state differs from the row.
 */
package app.core2

import android.content.Context
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.ui.osd.ToggleRow
import com.zentarix.client.widget.SettingsToggleItem

class SettingsToggleViewHolder(
    context: Context,
    onToggleListener: (holder: SettingsToggleViewHolder, isChecked: Boolean) -> Unit
) : RecyclerView.ViewHolder(SettingsToggleItem(context)) {

    private val toggleItem
        get() = itemView as SettingsToggleItem

    private var row = ToggleRow.EMPTY

    init {
        toggleItem.setOnCheckedChangeListener(CheckedChangeListener(onToggleListener, this))
        toggleItem.hideBorders()
        toggleItem.applyPadding()
    }

    fun bind(value: ToggleRow) {
        if (value.title != row.title) {
            toggleItem.setTitle(value.title)
        }
        if (value.subTitle != row.subTitle) {
            toggleItem.setSubtitle(value.subTitle)
        }

        // Stored before the switch update; the wait status below reads the new row.
        row = value
        if (toggleItem.isChecked != value.isSwitchIsOn) {
            toggleItem.setCheckedSilently(value.isSwitchIsOn)
        }
        toggleItem.setWaitStatus(row.isInProgress)
    }

    /**
     * Adapts the widget's listener base class to the holder-level callback.
     */
    class CheckedChangeListener(
        private val onToggleListener: (SettingsToggleViewHolder, Boolean) -> Unit,
        private val holder: SettingsToggleViewHolder
    ) : com.zentarix.client.widget.CheckedChangeListener() {

        override fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
            onToggleListener(holder, isChecked)
        }
    }
}
