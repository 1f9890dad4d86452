/*
 * Fills one row of the cloud list from a CloudInfo and reports taps to the listener supplied by
 * the adapter, along with the row's current adapter position.
 */
package com.zentarix.client.ui.select_cloud

import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.zentarix.sdk.network.data.v5.CloudInfo
import app.ui.binding.SelectCloudAdapterBinding

class CloudViewHolder(
    private val binding: SelectCloudAdapterBinding,
    private val onClickListener: AdapterView.OnItemClickListener
) : RecyclerView.ViewHolder(binding.root) {

    private fun onCloudClicked(view: View?) =
        onClickListener.onItemClick(null, binding.root, adapterPosition, 0L)

    fun bindCloud(cloudInfo: CloudInfo, showDivider: Boolean) {
        binding.dividerView.visibility = if(showDivider) View.VISIBLE else View.GONE
        // This id matches the entry the selection screen builds for the app's configured API host,
        // and that row gets a localized name, a star and no id prefix.
        val isDefault = "APP DEFAULT CLOUD" == cloudInfo.id
        when  {
            isDefault -> {
                binding.cloudName.setText(R.string.choose_cloud_default_cloud)
                binding.cloudUrl.text = cloudInfo.api4Host
                binding.cloudId.visibility = View.GONE
                setStarVisible(true)
            }
            else -> {
                binding.cloudName.text = cloudInfo.id
                binding.cloudUrl.text = cloudInfo.api4Host
                binding.cloudId.text = cloudInfo.idPrefix.toString()
                // A prefix of 0 is hidden, so only nonzero prefixes appear.
                binding.cloudId.visibility = if(cloudInfo.idPrefix == 0) View.GONE else View.VISIBLE
                setStarVisible(false)
            }
        }
        binding.root.setOnClickListener { onCloudClicked(it) }
    }

    fun setStarVisible(visible: Boolean) =
        binding.cloudName.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (visible) R.drawable.select_cloud_star else 0, 0
        )
}
