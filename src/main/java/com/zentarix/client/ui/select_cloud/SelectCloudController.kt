/*
 * Shows a list of clouds to pick from, stores the pick in userDataCache and finishes with
 * RESULT_OK. Each onStart fetches the customer clouds through the network SDK. On success,
 * showClouds puts a built-in default entry first, then the fetched clouds sorted by idPrefix, and
 * appends the cached current cloud if the server did not return it. Tapping a row reaches
 * onItemClick through the OnItemClickListener that this activity passes to CloudAdapter.
 */
package com.zentarix.client.ui.select_cloud

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.extcam.cameraviewer.R
import com.zentarix.client.BuildConfig
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import app.ui.binding.SelectCloudBinding
import java.util.LinkedList

class SelectCloudController : BaseToolbarActivity(), AdapterView.OnItemClickListener {

    private lateinit var binding: SelectCloudBinding

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectCloudBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        initToolbar()
        setTitle(R.string.select_cloud_title)
        binding.cloudRecyclerView.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = CloudAdapter(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen fetches the list again.
        loadCustomerClouds()
    }

    private fun loadCustomerClouds() {
        val customerClouds = getNetworkSdk().customerClouds
        createRequest<List<CloudInfo>>()
            .listener(object : CallStatusListener<List<CloudInfo>> {
                override fun onChanged(
                    call: NetworkCall<List<CloudInfo>>?,
                    callStatus: CallStatusListener.CallStatus,
                    clouds: List<CloudInfo>?,
                    error: NetworkError?
                ) {
                    // Other statuses are ignored, and a null result on success shows only the
                    // default entry.
                    if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
                        showClouds(clouds ?: emptyList())
                    } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // either retry, which calls this method again, or cancel, which closes the
                        // screen.
                        AlertDialog.Builder(this@SelectCloudController)
                            .setTitle(R.string.errTitleUnknownError)
                            .setMessage(R.string.select_cloud_loading_error)
                            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                            .setPositiveButton(R.string.tryAgain) { _, _ -> loadCustomerClouds() }
                            .setCancelable(false)
                            .show()
                    }
                }
            })
            .enqueue(customerClouds)
    }

    private fun showClouds(clouds: List<CloudInfo>) {
        // configured API url without its scheme
        val host = (BuildConfig.ZENTARIX_BASE_URL["api"] as String).trim().replace("http://", "").replace("https://", "")
        val defaultCloud = CloudInfo("APP DEFAULT CLOUD", 0, null, host, host, null, null)
        // sortedWith is stable, so clouds that share an idPrefix keep the server's order, and the
        // default entry stays at index 0.
        val allClouds = LinkedList(listOf(defaultCloud) + clouds.sortedWith(CloudInfoComparator()))
        val currentCloud = userDataCache.cloudInfo
        // contains compares entries with CloudInfo.equals, so only a cloud that is not equal to
        // any listed entry is added.
        if (currentCloud != null && !allClouds.contains(currentCloud)) {
            // keep the currently selected cloud in the list
            allClouds.add(currentCloud)
        }
        val cloudAdapter = binding.cloudRecyclerView.adapter as CloudAdapter?
        cloudAdapter
            ?.replaceClouds(allClouds)
            ?.notifyDataSetChanged()
        if (currentCloud != null) {
            cloudAdapter?.selectCloud(currentCloud)
        }
    }

    override fun requiresToken(): Boolean = false

    override fun launchUnlock() {}

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position < 0) return
        val cloudAdapter = binding.cloudRecyclerView.adapter as CloudAdapter?
        cloudAdapter?.selectPosition(position)
        // Index 0 always holds the default entry, so choosing it clears the cached cloud instead
        // of storing the default CloudInfo.
        if(position == 0 || cloudAdapter == null) {
            userDataCache.cloudInfo = null
        } else {
            val cloudInfo = cloudAdapter.clouds[position]
            userDataCache.cloudInfo = cloudInfo
        }
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Orders clouds by idPrefix ascending: for example, prefixes 7, 2, 5 come out as 2, 5, 7.
     */
    class CloudInfoComparator : Comparator<CloudInfo> {
        override fun compare(cloudInfo1: CloudInfo, cloudInfo2: CloudInfo): Int =
            compareValues(cloudInfo1.idPrefix, cloudInfo2.idPrefix)
    }
}
