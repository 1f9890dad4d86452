/*
 * A row with a checkbox and a label, bound to a CheckElement. bind copies the label and the
 * checked flag, then routes checkbox changes to the element's onCheckedChange. Clicking anywhere
 * on the row clicks the checkbox. Validity means the box is checked. Only the label text goes into
 * the saved instance state.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import elements.CheckElement
import com.extcam.cameraviewer.R
import ui.binding.CheckBoxTextBinding

class CheckElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ValidityChecker {

    private val binding: CheckBoxTextBinding =
        CheckBoxTextBinding.inflate(LayoutInflater.from(context), this)

    init {
        setOrientation(LinearLayout.HORIZONTAL)
        setMinimumHeight(resources.getDimension(R.dimen.min_height).toInt())
        // Forwarding through performClick makes a tap on the row toggle the box and fire its
        // listeners, as a direct tap would.
        setOnClickListener { binding.checkBox.performClick() }
    }

    override fun isValid(): Boolean = binding.checkBox.isChecked

    fun bind(e: CheckElement) {
        labelText = e.label
        checked = e.checked
        // Attached after checked is set, so the initial value is not reported through this new
        // listener; e is captured and passed back with each change.
        setOnCheckedChangeListener { enabled -> e.onCheckedChange?.invoke(e, enabled) }
    }

    var checked: Boolean
        get() = binding.checkBox.isChecked
        set(value) {
            binding.checkBox.isChecked = value
        }

    var labelText: CharSequence?
        get() = binding.textView.text
        set(value) {
            binding.textView.text = value
        }

    /**
     * Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the cast.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        with(state as SavedState) {
            super.onRestoreInstanceState(superState)
            labelText = text
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        return SavedState(superState).apply { text = labelText }
    }

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Unit)) {
        binding.checkBox.setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
    }

    private class SavedState : View.BaseSavedState {
        var text: CharSequence? = null

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Reads in the same order writeToParcel writes: the parent state first, then the text.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(text, out, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
