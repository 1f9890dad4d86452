/*
 * Shows exported recordings in a RecyclerView, followed by two footer rows: a loading spinner row
 * and a tappable error row. Setting records diffs the old and new lists by id so rows animate,
 * while showLoading and showError refresh only their own footer row. Each record row shows a
 * preview image, names, a time span and a status-dependent label and overlay. Taps and popup menu
 * picks on a row become the download, re-export or remove callbacks, called with the record's id.
 * The footer rows exist only while records is non-empty, and every index helper depends on that.
 */
package exportlist

import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.archive.ExportedRecordEntity
import app.ui.binding.ArchiveExportItemBinding
import app.ui.binding.ProgressFooterBinding
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.LabelViewHolder
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.appendAccessToken
import com.zentarix.client.utility.kt.setVisible
import com.zentarix.sdk.network.data.v5.ExportedRecordStatus
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each record callback receives a record id; onErrorViewClick is handed to the footer holder that
 * shows the error label.
 */
class ExportedRecordsAdapter(
    private val onItemRemoveRequest: (String) -> Unit,
    private val onItemDownloadRequest: (String) -> Unit,
    private val onItemReExportRequest: (String) -> Unit,
    private val onErrorViewClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var records: List<ExportedRecordEntity> = emptyList()
        set(value) {
            // Equal lists skip all notifications, so assigning the same data again causes no
            // rebind.
            if (value == field) return
            // An empty list on either side means zero rows, footer rows included, so everything
            // is invalidated rather than diffed.
            if (value.isEmpty() || field.isEmpty()) {
                field = value
                notifyDataSetChanged()
                return
            }

            // The previous list is captured before field changes, so the callback compares old
            // against new.
            val oldRecords = field
            val diffUtilCallback = object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldRecords.size
                }

                override fun getNewListSize(): Int {
                    return value.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Identity is the id, so a record whose status changes keeps its row and gets
                    // a change update instead of a remove and an insert.
                    return oldRecords[oldItemPosition].id == value[newItemPosition].id
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    // This relies on the entity's equals, so any differing field rebinds the row.
                    return oldRecords[oldItemPosition] == value[newItemPosition]
                }

            }
            // The diff covers only record positions; the footer rows come after them and shift
            // with inserts and removals.
            val result = DiffUtil.calculateDiff(diffUtilCallback)
            result.dispatchUpdatesTo(this)
            field = value
        }

    /**
     * Starts true, so the loading row shows its spinner as soon as records first arrive.
     */
    var showLoading: Boolean = true
        set(value) {
            if (value != field) {
                field = value
                // Without records there are no footer rows to refresh, but the new value is kept
                // for when they appear.
                if (records.isNotEmpty())
                    notifyItemChanged(loadingRowIndex())
            }
        }

    /**
     * Whether the error row shows its label; like showLoading, the value is kept even while no
     * rows exist.
     */
    var showError: Boolean = true
        set(value) {
            if (value != field) {
                field = value
                if (records.isNotEmpty())
                    notifyItemChanged(errorRowIndex())
            }
        }

    /**
     * With 3 records the loading row is at 3 and the error row at 4.
     */
    private fun errorRowIndex(): Int = loadingRowIndex() + 1

    /**
     * records.lastIndex + 1 equals records.size, the first position after the last record.
     */
    private fun loadingRowIndex(): Int = records.lastIndex + 1

    /**
     * Both footer rows use LabelViewHolder, and each branch hides the view the other branch shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == loadingRowIndex()) {
            val fh = holder as LabelViewHolder
            fh.progressView.setVisible(showLoading)
            fh.labelLayout.setVisible(false)
        } else if (position == errorRowIndex()) {
            val fh = holder as LabelViewHolder
            fh.progressView.setVisible(false)
            fh.labelLayout.setVisible(showError)
        } else {
            val viewHolder = holder as RecordViewHolder
            viewHolder.bind(records[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Type 0 is a record row; types 1 and 2 both get a footer holder whose label uses the
        // did-not-load text and calls onErrorViewClick.
        return if (viewType == 0) {
            val view = ArchiveExportItemBinding.inflate(inflater, parent, false)
            RecordViewHolder(view)
        } else {
            val binding = ProgressFooterBinding.inflate(inflater, parent, false)
            LabelViewHolder(binding, onErrorViewClick, R.string.exported_archive_records_did_not_load)
        }
    }

    // Records followed by a loading row and an error row
    override fun getItemCount(): Int {
        // With 3 records this gives 5 rows, and with none it gives 0, so the footers never appear
        // alone.
        return if (records.isEmpty()) 0 else records.size + 2
    }

    /**
     * The error row is type 2, the loading row type 1 and records type 0; onCreateViewHolder
     * builds the same footer holder for both nonzero types.
     */
    override fun getItemViewType(position: Int): Int {
        return if (records.isEmpty()) {
            0
        } else if (position == errorRowIndex()) {
            2
        } else if (position == loadingRowIndex()) {
            1
        } else {
            0
        }
    }

    /**
     * An inner class, so it can call the adapter's callbacks.
     */
    inner class RecordViewHolder(
        private val binding: ArchiveExportItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Assigned at the end of bind; the listeners attached once in init read it at click time,
         * so they act on the most recently bound record.
         */
        private lateinit var record: ExportedRecordEntity

        init {
            binding.dotsBtn.setOnClickListener { view -> showActionsMenu(view) }
            itemView.setOnClickListener { view -> onPrimaryClick(view) }
        }

        private fun showActionsMenu(view: View) {
            val status = record.status
            // The popup is anchored below the dots button.
            val popup = PopupMenu(itemView.context, binding.dotsBtn, Gravity.BOTTOM)
            // A ready record gets the ready menu and a failed one gets the error menu; every other
            // status, such as queued or in progress, gets the delete-only menu.
            val menuResource = when (status) {
                ExportedRecordStatus.READY -> R.menu.exported_archive_list_item_ready_actions
                ExportedRecordStatus.ERROR_OR_UNKNOWN -> R.menu.exported_archive_list_item_error_actions
                else -> R.menu.exported_archive_list_item_only_delete
            }
            popup.inflate(menuResource)
            popup.setOnMenuItemClickListener { item -> onMenuItemClick(item) }
            popup.show()
        }

        private fun onPrimaryClick(view: View) {
            // A tap on the row downloads a ready export or re-exports a failed one; for any other
            // status the tap does nothing.
            when (record.status) {
                ExportedRecordStatus.READY -> onItemDownloadRequest(record.id)
                ExportedRecordStatus.ERROR_OR_UNKNOWN -> onItemReExportRequest(record.id)
                else -> {}
            }
        }

        private fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.download -> onItemDownloadRequest(record.id)
                R.id.remove_from_cloud -> onItemRemoveRequest(record.id)
                R.id.retry_download -> onItemReExportRequest(record.id)
            }
            // Returns true for every item, which marks the click as handled even when the id
            // matches none of the three.
            return true
        }

        fun bind(record: ExportedRecordEntity) {
            val imageLoader = Picasso.with(itemView.context)
            // A null previewUrl is parsed as an empty URI before the token is appended; the same
            // gray drawable is shown while loading and on failure.
            imageLoader
                .load(Uri.parse(record.previewUrl ?: "").appendAccessToken())
                .placeholder(R.drawable.gray_rect_1dp)
                .error(R.drawable.gray_rect_1dp)
                .into(binding.cameraImage)
            binding.cameraNameText.text = record.cameraName
            // Each label is hidden when its field is null.
            binding.cameraNameText.setVisible(record.cameraName != null)
            binding.groupLabel.text = record.folderName
            binding.groupLabel.setVisible(record.folderName != null)

            val datePattern = "dd.MM.yyyy"
            val timePattern = "HH:mm:ss"
            // Both formatters use the device locale and the default time zone, and new ones are
            // created on each bind.
            val dateFormatter = SimpleDateFormat(datePattern, Locale.getDefault())
            val timeFormatter = SimpleDateFormat(timePattern, Locale.getDefault())
            val startTimeDate = dateFormatter.format(record.startTime)
            val endTimeDate = dateFormatter.format(record.endTime)
            val startTimeTime = timeFormatter.format(record.startTime)
            val endTimeTime = timeFormatter.format(record.endTime)
            // When start and end fall on the same calendar day their date strings match and the
            // same-day resource is chosen; all four values are passed either way, in the order
            // start date, start time, end time, end date.
            binding.exportTimeframeLabel.text =
                itemView.context.getString(
                    if (startTimeDate == endTimeDate) R.string.exported_archive_timeframe_same_day else R.string.exported_archive_timeframe_different_days,
                    startTimeDate, startTimeTime, endTimeTime, endTimeDate
                )

            val statusLabel = binding.statusLabel
            val overlayButton = binding.overlayBtn
            val errorOverlayLabel = binding.errorOverlayText
            // Rows are recycled, so each branch resets the overlay image and background an earlier
            // status may have left; the error branch leaves them because the overlay is hidden
            // below.
            when (record.status) {
                ExportedRecordStatus.READY -> {
                    statusLabel.text = itemView.resources.getString(
                        R.string.exported_archive_timeframe_export_ready,
                        AppUtils.formatFileSize(itemView.context, record.fileSizeInBytes)
                    )
                    statusLabel.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.exported_records_green
                        )
                    )
                    overlayButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_download_64_dp
                        )
                    )
                    // Clears any gray overlay background left by an in-progress binding.
                    overlayButton.background = null
                }
                ExportedRecordStatus.ERROR_OR_UNKNOWN -> {
                    statusLabel.text = itemView.resources.getString(R.string.exported_archive_error)
                    statusLabel.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.exported_records_error_background
                        )
                    )
                }
                ExportedRecordStatus.IN_PROGRESS -> {
                    statusLabel.text =
                        itemView.resources.getString(R.string.exported_archive_preparing)
                    statusLabel.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.exported_records_progress_gray
                        )
                    )
                    overlayButton.setImageDrawable(null)
                    overlayButton.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.exported_records_progress_overlay_gray
                        )
                    )
                    // The bar is shown only for this status; see the visibility lines below.
                    binding.progress.progress = record.progress
                }
                ExportedRecordStatus.IN_QUEUE -> {
                    statusLabel.text =
                        itemView.resources.getString(R.string.exported_archive_timeframe_in_que)
                    statusLabel.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.exported_records_progress_gray
                        )
                    )
                    overlayButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_query_clocks_56dp
                        )
                    )
                    overlayButton.background = null
                }
                else -> {}
            }
            // These visibility lines run for every status, including those without a branch above.
            binding.progress.setVisible(record.status == ExportedRecordStatus.IN_PROGRESS)
            errorOverlayLabel.setVisible(record.status == ExportedRecordStatus.ERROR_OR_UNKNOWN)
            overlayButton.setVisible(record.status != ExportedRecordStatus.ERROR_OR_UNKNOWN)
            // Assigned last, once the views show this record.
            this.record = record
        }
    }
}
