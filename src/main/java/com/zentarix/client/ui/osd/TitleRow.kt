/*
 * Row showing a title at a given height; EMPTY has zero height and empty text.
 */
package com.zentarix.client.ui.osd

import app.core2.NullSink

data class TitleRow(
        val height: Float,
        val text: String
) : BaseRow(NullSink.INSTANCE) {
    companion object {
        val EMPTY = TitleRow(0f, "")
    }
}
