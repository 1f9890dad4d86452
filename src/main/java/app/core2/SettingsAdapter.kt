/*
 * Shows settings rows in a RecyclerView with one holder type per row class, and sends user actions
 * out through the optional listener fields. getItemViewType maps each row class to a layout id.
 * onCreateViewHolder builds the holder for that id, and onBindViewHolder casts the holder back by
 * row class. Both when blocks must therefore list the same classes. The holder callbacks read
 * bindingAdapterPosition at tap time and report the id of the row at that position in items.
 */
package app.core2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdPreviewViewHolderBinding
import app.ui.binding.OsdSettingSpaceBinding
import app.ui.binding.OsdSettingsEditorBinding
import app.ui.binding.OsdSettingsSegmentedBinding
import app.ui.binding.OsdSettingsTitleBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.osd.BaseRow
import com.zentarix.client.ui.osd.EditableRow
import com.zentarix.client.ui.osd.LabelRow
import com.zentarix.client.ui.osd.PreviewRow
import com.zentarix.client.ui.osd.SpacingRow
import com.zentarix.client.ui.osd.TitleRow
import com.zentarix.client.ui.osd.ToggleRow
import com.zentarix.client.ui.osd.TwoSegmentsRow

class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: Callback? = null
    var toggleListener: BoolCallback? = null
    var textListener: CharSequenceCallback? = null
    /**
     * Holds the ImageView of the preview row tapped most recently. It is stored just before
     * clickListener receives that row's id.
     */
    var previewImage: ImageView? = null

    var items: List<BaseRow> = emptyList()
        set(value) {
            // Rows are the same item when they have the same class, the same content when they are equal
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Any two rows of the same class count as the same item, wherever they sit.
                    // For example, going from [TitleRow, ToggleRow] to an unequal [TitleRow,
                    // ToggleRow] is dispatched as a change at position 1, not as a remove plus an
                    // insert.
                    return items[oldItemPosition].javaClass.canonicalName ==
                            value[newItemPosition].javaClass.canonicalName
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition] == value[newItemPosition]
                }

                // getNewListSize returns the new list's size, getOldListSize the old list's.
                override fun getNewListSize(): Int {
                    return value.size
                }

                override fun getOldListSize(): Int {
                    return items.size
                }

            }).dispatchUpdatesTo(this)
            // The list is stored only after dispatch. Inside the callback, items is therefore
            // still the old list and value is the new one, which the index lookups above rely on.
            field = value
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A row whose class is not listed is left unbound. Each cast works only because
        // getItemViewType chose the matching holder for this position.
        when (val item = items[position]) {
            is LabelRow -> (holder as SettingsItemViewHolder).bind(item)
            is SpacingRow -> (holder as SpaceViewHolder).bind(item)
            is EditableRow -> (holder as EditTextViewHolder).bind(item)
            is ToggleRow -> (holder as SettingsToggleViewHolder).bind(item)
            is TitleRow -> (holder as TextItemViewHolder).bind(item)
            is TwoSegmentsRow -> (holder as SegmentedViewHolder).bind(item)
            is PreviewRow -> (holder as PreviewViewHolder).bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        // viewType is the layout id that getItemViewType returned; any other id throws
        // IllegalArgumentException.
        return when (viewType) {
            R.layout.settings_item -> SettingsItemViewHolder(parent.context, clickListener = {
                val position = it.bindingAdapterPosition
                if (position != -1) {
                    clickListener?.accept(
                        items[position].id
                    )
                }
            })
            R.layout.settings_toggle_item -> SettingsToggleViewHolder(parent.context, onToggleListener = { viewHolder, isChecked ->
                val position = viewHolder.bindingAdapterPosition
                if (position != -1) {
                    toggleListener?.accept(
                        items[position].id,
                        isChecked
                    )
                }
            })
            R.layout.osd_settings_title_viewholder -> {
                TextItemViewHolder(OsdSettingsTitleBinding.inflate(inflater, parent, false))
            }
            R.layout.osd_settings_segmented -> {
                SegmentedViewHolder(OsdSettingsSegmentedBinding.inflate(inflater, parent, false),
                    onCheckListener = { viewHolder, isChecked ->
                        val position = viewHolder.bindingAdapterPosition
                        if (position != -1) {
                            // Segmented rows report through toggleListener, just like toggle rows,
                            // with true meaning the left segment and false the right.
                            toggleListener?.accept(items[position].id, isChecked)
                        }
                    }
                )
            }
            R.layout.osd_setting_space -> {
                SpaceViewHolder(OsdSettingSpaceBinding.inflate(inflater, parent, false))
            }
            R.layout.osd_settings_editor_viewholder -> {
                EditTextViewHolder(OsdSettingsEditorBinding.inflate(inflater, parent, false), onTextChanged = { viewHolder, text ->
                    val position = viewHolder.bindingAdapterPosition
                    if (position != -1) {
                        textListener?.accept(items[position].id, text)
                    }
                })
            }
            R.layout.osd_preview_viewholder -> {
                PreviewViewHolder(
                    OsdPreviewViewHolderBinding.inflate(inflater, parent, false),
                    onImageClick = { viewHolder, imageView ->
                        val position = viewHolder.bindingAdapterPosition
                        if (position != -1) {
                            // The image view is stored before the click is reported, so
                            // clickListener can already read previewImage when it runs.
                            previewImage = imageView
                            val item = items[position]
                            clickListener?.accept(item.id)
                        }
                    },
                    onRenewClick = {
                        val position = it.bindingAdapterPosition
                        if (position != -1) {
                            // The renew and change buttons report the row's own button ids rather
                            // than its id. The cast holds because this holder is only created for
                            // PreviewRow positions.
                            val row = items[position] as PreviewRow
                            clickListener?.accept(row.renewButtonId)
                        }
                    },
                    onChangeClick = {
                        val position = it.bindingAdapterPosition
                        if (position != -1) {
                            val row = items[position] as PreviewRow
                            clickListener?.accept(row.changeButtonId)
                        }
                    }
                )
            }
            else -> throw IllegalArgumentException("unsupported")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is LabelRow -> R.layout.settings_item
            is SpacingRow -> R.layout.osd_setting_space
            is ToggleRow -> R.layout.settings_toggle_item
            is EditableRow -> R.layout.osd_settings_editor_viewholder
            is TitleRow -> R.layout.osd_settings_title_viewholder
            is TwoSegmentsRow -> R.layout.osd_settings_segmented
            is PreviewRow -> R.layout.osd_preview_viewholder
        }
    }

}
