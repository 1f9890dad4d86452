/*
 * Describes an editable text row: its current content plus the allowed length range, with EMPTY as
 * a blank placeholder row.
 */
package com.zentarix.client.ui.osd

import app.core2.Identifier

data class EditableRow(
        override val id: Identifier,
        val content: CharSequence,
        val minContentLength: Int,
        val maxContentLength: Int
) : BaseRow(id) {

    companion object {
        val EMPTY = EditableRow(
                id = OsdElement.INACTIVE,
                content = "",
                minContentLength = 0,
                maxContentLength = 0
        )
    }

}
