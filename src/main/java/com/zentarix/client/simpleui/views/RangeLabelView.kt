/*
 * Shows two texts side by side in a horizontal row, with an optional separator between them, set
 * up from XML attributes of the RangeLabel styleable. The constructor inflates the layout into
 * this view and looks up the two labels and the separator. It then reads the attributes to set the
 * texts, the color, the weights and the end label's start margin. Callers change the texts through
 * startText and endText and attach tap handlers with setClickListeners. Both texts survive
 * configuration changes through SavedState.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R

/**
 * Простой View, позволяющий задавать 2 текстовых заголовка на одну строку на экране. Также между этими заголовками можно
 * выставить контейнер
 */
class RangeLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val startLabel: TextView
    private val endLabel: TextView
    private val separatorView: View

    var startText: CharSequence?
        get() = startLabel.text
        set(value) {startLabel.text = value}
    var endText: CharSequence?
        get() = endLabel.text
        set(value) {endLabel.text = value}

    init {
        // The findViewById lookups below need the layout already inflated into this view, so
        // inflation must come first.
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.range_label, this)
        orientation = HORIZONTAL
        startLabel = findViewById(R.id.time_constraint_start)
        endLabel = findViewById(R.id.time_constraint_end)
        separatorView = findViewById<View>(R.id.time_constraint_tild)
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.RangeLabel, 0, 0)
        try {
            // getResourceId only honors a string resource reference, so a literal text in XML or a
            // missing attribute yields 0 and the label gets null.
            val startTextId: Int = typedArray.getResourceId(R.styleable.RangeLabel_startText, 0)
            val startText =
                if (startTextId !=0 ) context.getString(startTextId) else null

            val endTextId  = typedArray.getResourceId(R.styleable.RangeLabel_endText, 0)
            val endText = if (endTextId != 0) context.getString(endTextId) else null

            val isTildVisible = typedArray.getBoolean(R.styleable.RangeLabel_separatorVisible, false)
            separatorView.setVisibility(if (isTildVisible) View.VISIBLE else View.GONE)

            // As with the texts, only a color resource reference is used here: a literal color
            // value yields 0, and both labels keep their default color.
            val timeConstraintStyle = typedArray.getResourceId(R.styleable.RangeLabel_textColor, 0)
            if (timeConstraintStyle != 0) {
                val textSize: Int = ContextCompat.getColor(context, timeConstraintStyle)
                startLabel.setTextColor(textSize)
                endLabel.setTextColor(textSize)
            }

            this.startText = startText
            this.endText = endText

            // weights of the two labels, given as "start:end"
            typedArray.getString(R.styleable.RangeLabel_timeRange)?.split(":")?.let { list ->
                if (list.size == 2) {
                    // For example "1:2" gives the start label weight 1 and the end label weight 2,
                    // so the end label takes two thirds of the extra row width. "1:2:3" has three
                    // parts and is ignored. A part such as "a" throws NumberFormatException, and
                    // the finally block still recycles the array.
                    val startWeight = list[0].toFloat()
                    val endWeight = list[1].toFloat()
                    (startLabel.layoutParams as LayoutParams).weight = startWeight
                    (endLabel.layoutParams as LayoutParams).weight = endWeight
                    requestLayout()
                }
            }

            // getDimension returns pixels and toInt truncates them, so 10.5 px becomes a 10 px
            // start margin on the end label; 0 counts as unset.
            typedArray.getDimension(R.styleable.RangeLabel_separatorMargin, 0F).let {
                if (it != 0F) {
                    (endLabel.layoutParams as LayoutParams).marginStart = it.toInt()
                    requestLayout()
                }
            }

        } finally {
            typedArray.recycle()
        }


    }


    /**
     * Replaces any earlier click listeners on the two labels, and setting a listener also makes
     * each TextView clickable.
     */
    fun setClickListeners(startClickListener: () -> Unit, endClickListener: () -> Unit) {
        startLabel.setOnClickListener {
            startClickListener.invoke()
        }
        endLabel.setOnClickListener {
            endClickListener.invoke()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        ss.startText = startLabel.text
        ss.endText = endLabel.text
        return ss
    }

    /**
     * Restores the superclass part first, then writes the texts back through the properties; a
     * state of another type fails the cast with ClassCastException.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        state as SavedState
        super.onRestoreInstanceState(state.superState)
        startText = state.startText
        endText = state.endText
    }

    private class SavedState : BaseSavedState {
        var startText: CharSequence? = null
        var endText: CharSequence? = null

        constructor(superState: Parcelable?) : super(superState) {

        }

        /**
         * Reads the texts in the order writeToParcel writes them, start then end, so changing one
         * order without the other swaps the values.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            startText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
            endText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            TextUtils.writeToParcel(startText, dest, flags)
            TextUtils.writeToParcel(endText, dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(`in`: Parcel): SavedState {
                        return SavedState(`in`)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
