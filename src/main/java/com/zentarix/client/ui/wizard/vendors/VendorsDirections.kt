/*
 * Builds the vendors screen's directions. toForm carries deviceType and name; the other two are
 * bare action ids.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of the vendors screen (device_connection_wizard.xml), as Safe Args would make them. */
class VendorsDirections private constructor() {
    private data class ToForm(val deviceType: String?, val name: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_vendors_to_form
        /**
         * Both values may be null and are stored as null. The bundle is rebuilt on each read.
         */
        override val arguments get() = bundleOf("deviceType" to deviceType, "name" to name)
    }

    companion object {
        fun toForm(deviceType: String?, name: String?): NavDirections = ToForm(deviceType, name)
        fun toNext(): NavDirections = ActionOnlyNavDirections(R.id.action_vendors_to_next)
        fun toManual(): NavDirections = ActionOnlyNavDirections(R.id.action_vendors_to_manual)
    }
}
