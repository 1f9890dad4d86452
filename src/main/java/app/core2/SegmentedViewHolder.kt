/*
 * Binds a two-option row. It shows the row's two texts, checks the side the row marks as chosen,
 * and reports taps to the listener given at construction. A tap on the left text passes true and a
 * tap on the right passes false. Each call also passes this holder, so the caller can find the row
 * by adapter position.
 */
package app.core2

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdSettingsSegmentedBinding
import com.zentarix.client.ui.osd.TwoSegmentsRow

class SegmentedViewHolder(
    private val binding: OsdSettingsSegmentedBinding,
    onCheckListener: (viewHolder: SegmentedViewHolder, isChecked: Boolean) -> Unit
) : RecyclerView.ViewHolder(binding.rootView) {

    init {
        binding.leftText.setOnClickListener { onLeftClick(onCheckListener, this) }
        binding.rightText.setOnClickListener { onRightClick(onCheckListener, this) }
        TwoSegmentsRow.getEmpty()
    }

    private fun onLeftClick(
        onCheckListener: (viewHolder: SegmentedViewHolder, isChecked: Boolean) -> Unit,
        segmentedViewHolder: SegmentedViewHolder
    ) {
        onCheckListener(segmentedViewHolder, true)
    }

    private fun onRightClick(
        onCheckListener: (viewHolder: SegmentedViewHolder, isChecked: Boolean) -> Unit,
        segmentedViewHolder: SegmentedViewHolder
    ) {
        onCheckListener(segmentedViewHolder, false)
    }

    fun bind(value: TwoSegmentsRow) {
        binding.leftText.text = value.firstTextSegment
        binding.rightText.text = value.secondTextSegment
        // Only the chosen side is set checked here; the other side's checked state is not touched.
        if (value.isFirstChosen) {
            binding.leftText.isChecked = true
        } else {
            binding.rightText.isChecked = true
        }
    }

}
