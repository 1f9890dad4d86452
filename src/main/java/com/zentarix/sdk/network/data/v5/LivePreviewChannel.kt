/*
 * Gson model holding a single non-null url for a live preview.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class LivePreviewChannel(

	@SerializedName("url")
	val url: String

)
