package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Holds only a non-null url string.
 */
data class LivePreviewChannel(

	@c_2("url")
	val url: String

)
