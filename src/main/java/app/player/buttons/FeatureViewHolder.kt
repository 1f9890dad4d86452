package app.player.buttons

import android.view.View
import com.zentarix.client.ui.player.PlayerButtonAdapter

/** абстрактный холдер фичи */
abstract class FeatureViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    /**
     * обновление данных фичи
     *
     * @param featureState стейт фичи
     */
    abstract fun bind(featureState: PlayerButtonAdapter.ButtonState)
}
