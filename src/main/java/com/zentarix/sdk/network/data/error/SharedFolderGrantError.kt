package com.zentarix.sdk.network.data.error

import com.zentarix.sdk.network.data.v5.Folder

/**
 * The camera is shared through a folder, so its own grant can't be changed.
 */
class SharedFolderGrantError(
    httpCode: Int,
    codeName: String,
    originMessage: String,
    val folder: Folder
) : GenericError(httpCode, codeName, originMessage)
