/*
 * Shows a label row in a SettingsItem view with a subtitle, optional right-side text or status,
 * and a check icon for checked rows. The cast in item holds because the holder is constructed with
 * a SettingsItem.
 */
package app.core2

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.osd.LabelRow
import com.zentarix.client.widget.SettingsItem
import java.util.Locale

class SettingsItemViewHolder(
    context: Context,
    clickListener: (holder: SettingsItemViewHolder) -> Unit
) : RecyclerView.ViewHolder(SettingsItem(context)) {

    private val item
        get() = itemView as SettingsItem

    init {
        item.setOnClickListener { clickListener(this) }
        item.hideBorders()
        // The check icon starts hidden and tinted with the accent color; bind shows it only for
        // checked rows.
        item.endIcon.setImageResource(R.drawable.ic_vector_check_13dp)
        item.endIcon.visibility = View.GONE
        item.endIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.accent))
    }

    private var row = LabelRow.EMPTY

    fun bind(value: LabelRow) {
        item.text = value.title
        item.setSubText(value.subTitle)
        // The alt text is hidden first when there is no status. A non-blank rightmostText still
        // shows afterwards, lowercased in the default locale, and it takes precedence over status.
        if (value.status == null) {
            item.hideAltText()
        }

        if (value.rightmostText.isNotBlank())
            item.setAltText(value.rightmostText.lowercase(Locale.getDefault()))
        else if (value.status != null)
            item.altTextHolder.setState(value.status)

        item.endIcon.visibility = if (value.isChecked) View.VISIBLE else View.GONE

        row = value
    }
}
