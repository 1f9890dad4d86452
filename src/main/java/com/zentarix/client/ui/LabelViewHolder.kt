/*
 * Binds a footer row whose text comes from labelTextRes and forwards taps to clickListener only
 * while its label layout is visible, exposing that layout and the progress view so an adapter can
 * switch between them.
 */
package com.zentarix.client.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProgressFooterBinding
import com.zentarix.client.simpleui.views.ProgressView

class LabelViewHolder(
    private val binding: ProgressFooterBinding,
    clickListener: () -> Unit,
    labelTextRes: Int,
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.errorText.text = itemView.resources.getString(labelTextRes)
        itemView.setOnClickListener {
            if (binding.labelLayout.visibility == View.VISIBLE) {
                clickListener()
            }
        }
    }

    val labelLayout: View
        get() = binding.labelLayout

    val progressView: ProgressView
        get() = binding.progressView
}
