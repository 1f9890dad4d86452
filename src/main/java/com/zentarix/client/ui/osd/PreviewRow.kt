/*
 * Row model for the preview image: an optional bitmap, identifiers for the renew and change
 * buttons, and a load state, registered under OsdElement.PREVIEW_IMAGE.
 */
package com.zentarix.client.ui.osd

import android.graphics.Bitmap
import app.core2.Identifier
import app.core2.NullSink

data class PreviewRow(
        val bitmap: Bitmap?,
        val renewButtonId: Identifier,
        val changeButtonId: Identifier,
        val state: LoadState
) : BaseRow(OsdElement.PREVIEW_IMAGE) {
    enum class LoadState {
        DONE, LOADING, ERROR
    }

    companion object {
        /**
         * Has no bitmap, uses NullSink.INSTANCE for both buttons and is in state DONE.
         */
        val EMPTY = PreviewRow(
                bitmap = null,
                renewButtonId = NullSink.INSTANCE,
                changeButtonId = NullSink.INSTANCE,
                state = LoadState.DONE
        )
    }
}
