package com.zentarix.client.widget.archivespeedspinner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.extcam.cameraviewer.R

/**
 * Адаптер для спиннера со скоростью воспроизведения.
 */
internal class ArchiveSpeedAdapter(ctx: Context) : ArrayAdapter<CharSequence>(
    ctx,
    R.layout.archive_speed_item,
    ArchiveSpeeds.buildSpeedLabels(ctx),
) {

    /**
     * null means no item is disabled; otherwise it is the first disabled position.
     */
    private var limitIndex: Int? = null

    /**
     * Disables the items starting at the given position.
     * @param limitIndex first disabled position in adapter, or null to enable all items
     */
    fun setLimitIndex(limitIndex: Int?) {
        this.limitIndex = limitIndex
        // Redraws the open drop-down so item colors follow the new limit.
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getDropDownView(position, convertView, parent).apply {
            // Disabled items are shown in gray
            val textColor = if (isEnabled(position)) 0xFF000000.toInt() else 0xFF888888.toInt()
            (this as TextView).setTextColor(textColor)
            // Removes the item background drawn by the layout.
            background = null
        }

    /**
     * With limitIndex 3, positions 0 to 2 are enabled and 3 and 4 are gray.
     */
    override fun isEnabled(position: Int): Boolean = (limitIndex == null) || (position < limitIndex!!)
}
