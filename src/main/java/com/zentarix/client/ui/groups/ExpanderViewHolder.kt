/*
 * Renders the row that expands or collapses a section: its label and arrow follow the entry's
 * isExpanded flag, and taps go to the callback with this holder.
 */
package com.zentarix.client.ui.groups

import com.extcam.cameraviewer.R
import app.ui.binding.CameraGroupsExpanderBinding
import app.groups.ExpanderEntry

internal class ExpanderViewHolder(
    private val binding: CameraGroupsExpanderBinding,
    private val onClick: (ExpanderViewHolder) -> Unit
) : GroupViewHolder<ExpanderEntry>(binding.rootView) {

    override val isClickable = true

    override val isMenuEnabled = true

    init {
        binding.rootView.setOnClickListener { onClick(this) }
    }

    fun bind(entry: ExpanderEntry) {
        // When collapsed, the label embeds collapsedCount, for example 4 hidden items. When
        // expanded, the collapse title takes no argument.
        binding.label.text =
            if (entry.isExpanded) resources.getString(R.string.groups_expander_title_collapse)
            else resources.getString(R.string.groups_expander_title_expand, entry.collapsedCount)
        binding.arrowImage.setImageResource(if (entry.isExpanded) R.drawable.vector_gray_up else R.drawable.vector_gray_down)
    }

}
