/*
 * A settings row wrapping a MaterialButtonToggleGroup built from text entries, where each button's
 * view id is its index and serves as the chosen value. Initialisation inflates the layout from
 * styled attributes and builds the buttons. Setting value also records a baseline that isModified
 * compares against. Checks reach the outside listener through one adapter registered once, so
 * swapping the listener needs no re-registration.
 */
package com.zentarix.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.extcam.cameraviewer.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class SettingsToggleGroupItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.Widget_Zentarix_Settings_SettingsToggleGroupItem
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), Modifiable {
    interface OnValueChangedListener {
        fun onValueChanged(value: Int)
    }

    private class ToggleGroupListener : MaterialButtonToggleGroup.OnButtonCheckedListener {
        private var listener: OnValueChangedListener? = null
        override fun onButtonChecked(
            group: MaterialButtonToggleGroup,
            checkedId: Int,
            isChecked: Boolean
        ) {
            // Only checks are forwarded; the uncheck of the previously selected button in the
            // group is ignored.
            if (isChecked) listener?.onValueChanged(checkedId)
        }

        fun setListener(listener: OnValueChangedListener?) {
            this.listener = listener
        }
    }

    private val toggleGroup: MaterialButtonToggleGroup
    private var selectedValue = 0

    private val checkedListener = ToggleGroupListener()

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.SettingsToggleGroupItem,
            defStyleAttr,
            defStyleRes
        )
        try {
            // Styled attribute 1 may name a custom layout, which must still contain a toggle_group
            // view, or the find fails.
            View.inflate(context, a.getResourceId(1, R.layout.settings_toggle_group_item), this)
            toggleGroup = findViewById(R.id.toggle_group)
            toggleGroup.addOnButtonCheckedListener(checkedListener)
            // Entries are optional here and can be supplied later through setEntries.
            if (a.hasValue(0)) {
                setEntries(a.getTextArray(0))
            }

        } finally {
            a.recycle()
        }
    }

    fun setEntries(entries: Array<CharSequence>) {
        // An empty or single-entry array throws before the old buttons are removed.
        if (entries.size < 2) {
            throw IllegalArgumentException("Minimum quantity: 2")
        }
        toggleGroup.removeAllViews()
        var i = 0
        for (entry in entries) {
            val button = MaterialButton(toggleGroup.context)
            // Ids run 0, 1, 2, so for entries A, B, C, checking B makes value 1.
            button.id = i++
            button.text = entry
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            toggleGroup.addView(button, params)
        }
    }

    var value: Int
        get() = toggleGroup.checkedButtonId
        set(value) {
            // Stored as the baseline; a later user pick makes isModified true until value is set
            // again.
            selectedValue = value
            toggleGroup.check(value)
        }

    /**
     * With value set to 1, picking 2 gives 2 != 1, so modified; picking 1 again clears it.
     */
    override fun isModified() = value != selectedValue
    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        checkedListener.setListener(listener)
    }
}
