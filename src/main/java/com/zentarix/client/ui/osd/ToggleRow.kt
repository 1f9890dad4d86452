/*
 * Row for a switch with title, subtitle, on state and in-progress flag, keyed by the id it passes
 * to BaseRow; EMPTY uses OsdElement.INACTIVE, empty texts and both flags false.
 */
package com.zentarix.client.ui.osd

import app.core2.Identifier

data class ToggleRow(
        override val id: Identifier,
        val title: String,
        val subTitle: String,
        val isSwitchIsOn: Boolean,
        val isInProgress: Boolean
) : BaseRow(id) {
    companion object {
        val EMPTY = ToggleRow(
                OsdElement.INACTIVE,
                title = "",
                subTitle = "",
                isSwitchIsOn = false,
                isInProgress = false
        )
    }
}
