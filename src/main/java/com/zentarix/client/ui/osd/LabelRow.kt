/*
 * Describes a plain settings row whose display state comes entirely from its constructor values;
 * EMPTY is a blank, unchecked row under OsdElement.INACTIVE, with status Off even though status
 * may be null.
 */
package com.zentarix.client.ui.osd

import com.zentarix.client.widget.NotifyStatusView
import app.core2.Identifier

data class LabelRow(
        override val id: Identifier,
        val title: String,
        val subTitle: String,
        val status: NotifyStatusView.NotifyState?,
        val isChecked: Boolean,
        val rightmostText: String
) : BaseRow(id) {

    companion object {
        val EMPTY = LabelRow(
                id = OsdElement.INACTIVE,
                title = "",
                subTitle = "",
                status = NotifyStatusView.NotifyState.Off,
                isChecked = false,
                rightmostText = ""
        )
    }

}
