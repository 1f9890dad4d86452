/*
 * Shows FaceNotification items in a RecyclerView: ListAdapter diffs each submitted list with
 * FaceItemDiffCallback, and every row gets a FaceEventViewHolder built from an inflated
 * FaceEventItemBinding plus the constructor's ItemClickListener, so clicks are reported through
 * the holder.
 */
package app.facerecognition.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.FaceEventItemBinding
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import ui.facenotify.FaceEventViewHolder

class FaceRecognitionAdapter(
        private val clickListener: ItemClickListener
) : ListAdapter<FaceNotification, FaceEventViewHolder>(FaceItemDiffCallback) {

    interface ItemClickListener {
        fun onItemClick(item: FaceNotification)
    }

    override fun onBindViewHolder(holder: FaceEventViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaceEventViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView attaches row views itself; parent is still
        // passed so the row's layout params resolve.
        val binding = FaceEventItemBinding.inflate(layoutInflater, parent, false)
        return FaceEventViewHolder(binding, clickListener)
    }

    private object FaceItemDiffCallback : DiffUtil.ItemCallback<FaceNotification>() {
        /**
         * Identity is the id, so an edited notification that keeps its id is redrawn in place
         * rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: FaceNotification, newItem: FaceNotification): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: FaceNotification, newItem: FaceNotification): Boolean = oldItem == newItem
    }

}
