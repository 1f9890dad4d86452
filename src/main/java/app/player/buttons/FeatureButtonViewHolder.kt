/*
 * Binds one feature's ButtonState to a MaterialButton item. The icon and label come from
 * PlayerButtons, and a click forwards the state's feature to the adapter's click listener.
 */
package app.player.buttons

import android.view.View
import com.google.android.material.button.MaterialButton
import com.zentarix.client.ui.player.PlayerButtonAdapter

/** холдер кнопки фичи */
class FeatureButtonViewHolder(
    itemView: View,
    private val clickListener: PlayerButtonAdapter.FeatureButtonClickListener
) : FeatureViewHolder(itemView) {

    override fun bind(featureState: PlayerButtonAdapter.ButtonState) {
        with(itemView as MaterialButton) {
            setIconResource(PlayerButtons.icon(featureState))
            setText(PlayerButtons.label(featureState))
            // The listener is set again on every bind, so a recycled view reports the feature it
            // was last bound to.
            setOnClickListener {
                onButtonClicked(featureState, it)
            }
            // A locked feature stays disabled even when isEnabled is true.
            isEnabled = featureState.isEnabled && !featureState.isLocked
        }
    }

    private fun onButtonClicked(featureState: PlayerButtonAdapter.ButtonState, view: View) {
        clickListener.onFeatureClick(featureState.feature)
    }
}
