/*
 * Backs a RecyclerView of player feature buttons, each bound from an immutable ButtonState holding
 * its feature and its enabled and locked flags. setAvailableButtons replaces the whole list with
 * every entry enabled and unlocked. The other setters copy states into a new list and then notify
 * the view, so they change nothing while that list is still empty. The click listener is handed to
 * each FeatureButtonViewHolder the adapter creates.
 */
package com.zentarix.client.ui.player

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.player.buttons.FeatureButtonViewHolder
import app.player.buttons.FeatureViewHolder
import com.extcam.cameraviewer.R

class PlayerButtonAdapter(
    private val featureButtonClickListener: FeatureButtonClickListener,
) : RecyclerView.Adapter<FeatureViewHolder>() {

    interface FeatureButtonClickListener {
        fun onFeatureClick(feature: Feature)
    }

    enum class Feature {
        Events,
        Snapshot,
        PTT,
        PTZ
    }

    data class ButtonState(
        val feature: Feature,
        val isEnabled: Boolean,
        val isLocked: Boolean
    )

    private var buttons: List<ButtonState> = emptyList()

    override fun getItemCount(): Int = buttons.size

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        val button = buttons[position]
        holder.bind(button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.player_feature_button, parent, false).let {
            FeatureButtonViewHolder(it, featureButtonClickListener)
        }

    fun setFeatureEnabled(feature: Feature, enabled: Boolean) {
        // Only the first entry with this feature is updated, and a feature not in the list is
        // ignored.
        val featureIndex = buttons.indexOfFirst { it.feature == feature }
        if (featureIndex == -1) return
        // The list is read-only, so the one changed state is swapped into a mutable copy that then
        // replaces it.
        buttons = buttons.toMutableList().also { mutableButtons ->
            mutableButtons[featureIndex] = buttons[featureIndex].copy(
                isEnabled = enabled
            )
        }
        // Only this position is rebound, while the bulk setters refresh everything because every
        // item may change.
        notifyItemChanged(featureIndex)
    }

    fun setAllEnabled(enabled: Boolean) {
        buttons = buttons.map { it.copy(isEnabled = enabled) }
        notifyDataSetChanged()
    }

    fun setAllLocked(locked: Boolean) {
        buttons = buttons.map { it.copy(isLocked = locked) }
        notifyDataSetChanged()
    }

    fun setAvailableButtons(availableButtons: List<Feature>) {
        buttons = availableButtons.map {
            ButtonState(it, isEnabled = true, isLocked = false)
        }
        notifyDataSetChanged()
    }

}
