/*
 * Shows an image preview row with renew and change actions. Clicks are wired once at construction
 * and pass the holder back, so the adapter can identify the row. bind sets the bitmap and chooses
 * between the error label and the progress indicator from the row's load state.
 */
package app.core2

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdPreviewViewHolderBinding
import com.zentarix.client.ui.osd.PreviewRow

class PreviewViewHolder(
    private val binding: OsdPreviewViewHolderBinding,
    onImageClick: (holder: PreviewViewHolder, image: ImageView) -> Unit,
    onRenewClick: (holder: PreviewViewHolder) -> Unit,
    onChangeClick: (holder: PreviewViewHolder) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.previewImage.setOnClickListener {
            onImageClick(this, binding.previewImage)
        }
        binding.renew.setOnClickListener { onRenewClick(this) }
        binding.change.setOnClickListener { onChangeClick(this) }
        // Tapping the error label runs the same change action as the change button.
        binding.previewErrorLabel.setOnClickListener { onChangeClick(this) }
        // Every holder gives its image the same transition name.
        ViewCompat.setTransitionName(binding.previewImage, "settings_view_transition")
    }

    private var row = PreviewRow.EMPTY

    fun bind(value: PreviewRow) {
        row = value

        binding.previewImage.setImageBitmap(row.bitmap)
        // Only ERROR and LOADING show an indicator. Any state other than the three listed leaves
        // both views as they were last set.
        when (row.state) {
            PreviewRow.LoadState.ERROR -> {
                binding.previewErrorLabel.visibility = View.VISIBLE
                binding.previewProgress.visibility = View.GONE
            }

            PreviewRow.LoadState.LOADING -> {
                binding.previewErrorLabel.visibility = View.GONE
                binding.previewProgress.visibility = View.VISIBLE
            }

            PreviewRow.LoadState.DONE -> {
                binding.previewErrorLabel.visibility = View.GONE
                binding.previewProgress.visibility = View.GONE
            }
            else -> {}
        }
    }
}
