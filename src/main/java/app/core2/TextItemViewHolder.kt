/*
 * Shows a section title row, setting its text and a full-width layout at the row's height.
 */
package app.core2

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdSettingsTitleBinding
import com.zentarix.client.ui.osd.TitleRow

class TextItemViewHolder(
    private val binding: OsdSettingsTitleBinding
) : RecyclerView.ViewHolder(binding.rootView) {

    private var text = TitleRow.EMPTY

    fun bind(value: TitleRow) {
        binding.titleText.text = value.text
        text = value
        // New params are built on every bind, so the height always follows the bound row.
        binding.titleText.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            value.height.toInt()
        )
    }
}
