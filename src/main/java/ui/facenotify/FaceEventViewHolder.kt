/*
 * Binds one face notification to a list item layout and wires the click listener once, at
 * creation; the adapter can later refresh only the relative time text.
 */
package ui.facenotify

import app.facerecognition.ui.FaceRecognitionAdapter
import app.ui.binding.FaceEventItemBinding
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification

class FaceEventViewHolder(
    private val binding: FaceEventItemBinding,
    onItemClickListener: FaceRecognitionAdapter.ItemClickListener
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.setOnItemClickListener(onItemClickListener)
    }

    fun bind(faceNotification: FaceNotification) {
        binding.faceNotification = faceNotification
    }

    fun updateTime() {
        // Does nothing if bind was never called.
        val faceNotification = binding.faceNotification ?: return
        binding.timeText.setTimeText(faceNotification)
    }
}
