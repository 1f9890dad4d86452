/*
 * Shows a progress bar with an optional caption, laid out either below the bar or beside it. XML
 * attributes pick the starting style and caption, and the style setter then rebuilds the
 * orientation and the caption's layout params. The child views have their own state saving turned
 * off; instead the caption and style travel in a private SavedState parcel that
 * onRestoreInstanceState unpacks and reapplies through the same setters.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntDef
import com.extcam.cameraviewer.R

class ProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Style
    var style = STYLE_VERTICAL
        set(@Style styleAttr) {
            field = styleAttr
            when (styleAttr) {
                STYLE_VERTICAL -> {
                    orientation = VERTICAL
                    val layoutParams = LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // 8 dp converted to pixels for the current display density, truncated by
                    // toInt.
                    layoutParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                    layoutParams.marginStart = 0
                    textView.layoutParams = layoutParams
                }
                STYLE_HORIZONTAL -> {
                    orientation = HORIZONTAL
                    // Caption sits to the right of the bar and fills the view's height.
                    val layoutParams = LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    layoutParams.topMargin = 0
                    layoutParams.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                    textView.layoutParams = layoutParams
                }
            }
            invalidate()
        }

    private val textView: TextView
    private val progressBar: ProgressBar

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.progress_view, this)
        textView = view.findViewById(R.id.progressText)
        progressBar = view.findViewById(R.id.progressBar)

        textView.setSaveEnabled(false)
        progressBar.setSaveEnabled(false)

        try {
            val styledAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0)
            // With no attribute the style is vertical; a missing text resource gives id 0 and a
            // null caption, which hides the caption.
            val styleAttr = styledAttributes.getInteger(R.styleable.ProgressView_progressViewStyle, STYLE_VERTICAL)
            val textResourceId = styledAttributes.getResourceId(R.styleable.ProgressView_progressViewText, 0)
            val nullableText = if (textResourceId != 0) context.getString(textResourceId) else null

            style = styleAttr
            setText(nullableText)

            styledAttributes.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getText(): CharSequence? {
        return textView.text
    }

    fun setText(text: CharSequence?) {
        // Only null hides the caption; an empty string keeps it visible.
        textView.visibility = if (text != null) View.VISIBLE else GONE
        textView.text = text
    }

    override fun onSaveInstanceState(): Parcelable {
        val savedState = SavedState(super.onSaveInstanceState())
        savedState.setText(getText())
        savedState.setStyle(style)
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var result: Parcelable = state
        // A state not written by this view is unwrapped one level when it is a BaseSavedState, and
        // only its inner state goes to the superclass.
        if (result !is SavedState) {
            if (result is BaseSavedState) {
                val superState = result.superState
                if (superState != null) result = superState
            }
            super.onRestoreInstanceState(result)
            return
        }
        super.onRestoreInstanceState(result.superState)
        setText(result.getText())
        // Assigning style reruns the setter, so the layout params match the restored style.
        style = result.getStyle()
    }

    @IntDef(STYLE_VERTICAL, STYLE_HORIZONTAL)
    annotation class Style

    private class SavedState : BaseSavedState {
        constructor(superState: Parcelable?) : super(superState)

        private var text: CharSequence? = null
        private var style: Int = 0

        fun setText(text: CharSequence?) {
            this.text = text
        }

        fun getText(): CharSequence? {
            return text
        }

        fun setStyle(style: Int) {
            this.style = style
        }

        fun getStyle(): Int {
            return style
        }

        /**
         * Reads fields in the same order writeToParcel writes them: superclass data, then text,
         * then style.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            style = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            TextUtils.writeToParcel(text, out, flags)
            out.writeInt(style)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }

    companion object {
        const val STYLE_VERTICAL = 0
        const val STYLE_HORIZONTAL = 1
    }

}
