/*
 * Widens a TimePickerDialog's window to the picker dimension plus 32dp once the dialog's lifecycle
 * reaches STARTED, and leaves the height to wrap its content.
 */
package com.zentarix.client.utility

import android.util.TypedValue
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.extcam.cameraviewer.R
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

fun TimePickerDialog.correctSize() {
    lifecycleScope.launchWhenStarted {
        // At a display density of 2.0, the 32dp adds 64 px to the dimension resource, and toInt
        // then truncates the sum.
        val width =
            requireActivity().resources.getDimension(R.dimen.mdtp_picker_dimen) +
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        32f,
                        requireContext().resources.displayMetrics
                    )

        dialog!!.window!!.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
