/*
 * Wraps TimePickerDialog so that the positive button confirms only after the picker accepts its
 * typed input on Android O and later, and passes the chosen hour and minute to a plain lambda. The
 * TimePicker reference is captured only in onTimeChanged, so a confirm pressed before any change
 * is stored in reserve and run on the next change.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.widget.TimePicker

@SuppressLint("NewApi")
class ValidatingTimePickerDialog(
    context: Context,
    themeResId: Int,
    hourOfDay: Int,
    minute: Int,
    is24HourView: Boolean,
    listener: (hourOfDay: Int, minute: Int) -> Unit
) : TimePickerDialog(context, themeResId, { _, h, m -> listener(h, m) },
    hourOfDay, minute, is24HourView) {

    override fun show() {
        super.show()
        getButton(BUTTON_POSITIVE).setOnClickListener {
            // The picker is only known after the first time change; defer confirmation until then
            if (picker == null) {
                reserve = Runnable { confirm() }
            } else {
                confirm()
            }
        }
    }

    private fun confirm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An invalid typed time returns early, so the listener is not called.
            val valid = picker!!.validateInput()
            if (!valid) {
                return
            }
        }
        onClick(this@ValidatingTimePickerDialog, BUTTON_POSITIVE)
        picker!!.clearFocus()
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        picker = view
        if (reserve != null) {
            reserve!!.run()
        }
        reserve = null
    }

    private var picker: TimePicker? = null
    private var reserve: Runnable? = null
}
