/*
 * Turns a spacing row into an empty full-width item whose pixel height is the row's height
 * truncated, so 12.7 becomes 12.
 */
package app.core2

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdSettingSpaceBinding
import com.zentarix.client.ui.osd.SpacingRow

class SpaceViewHolder(
    private val binding: OsdSettingSpaceBinding
) : RecyclerView.ViewHolder(binding.root) {

    private var space: SpacingRow = SpacingRow(0f)

    fun bind(value: SpacingRow) {
        space = value
        binding.space.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            space.height.toInt()
        )
    }

}
