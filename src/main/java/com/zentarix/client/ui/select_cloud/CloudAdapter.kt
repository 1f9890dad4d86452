/*
 * Holds the cloud list for the cloud selection screen and turns each entry into a CloudViewHolder
 * row, handing row taps straight to the listener passed in. Callers fill the list with
 * replaceClouds and must then notify the adapter themselves, because replaceClouds only swaps the
 * contents.
 */
package com.zentarix.client.ui.select_cloud

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.zentarix.sdk.network.data.v5.CloudInfo
import app.ui.binding.SelectCloudAdapterBinding
import java.util.LinkedList

class CloudAdapter(
    private val onClickListener: AdapterView.OnItemClickListener
) : RecyclerView.Adapter<CloudViewHolder>() {
    val clouds: LinkedList<CloudInfo> = LinkedList()

    override fun onBindViewHolder(holder: CloudViewHolder, position: Int) {
        // The second argument hides the divider on the last row only: with three clouds, positions
        // 0 and 1 show it and position 2 does not.
        holder.bindCloud(clouds[position], position != clouds.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudViewHolder =
        CloudViewHolder(
            SelectCloudAdapterBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), onClickListener
        )

    fun replaceClouds(clouds: List<CloudInfo>?): CloudAdapter {
        this.clouds.clear()
        clouds?.also { this.clouds.addAll(it) }
        return this
    }

    fun selectCloud(cloudInfo: CloudInfo?) {
        cloudInfo?.also {
            val index = clouds.indexOf(it)
            if(index >= 0) {
                selectPosition(index)
            }
        }
    }

    fun selectPosition(position: Int) = notifyDataSetChanged()

    override fun getItemCount(): Int = clouds.size
}
