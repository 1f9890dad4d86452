/*
 * Data row holding two text segments and a flag for whether the first is chosen; EMPTY shares one
 * blank instance.
 */
package com.zentarix.client.ui.osd

import app.core2.Identifier

data class TwoSegmentsRow(
    override val id: Identifier,
    val firstTextSegment: String,
    val secondTextSegment: String,
    val isFirstChosen: Boolean
) : BaseRow(id) {

    companion object {
        private val EMPTY = TwoSegmentsRow(OsdElement.INACTIVE, "", "", true)

        fun getEmpty() = EMPTY
    }
}
