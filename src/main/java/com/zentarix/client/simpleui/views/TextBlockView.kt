/*
 * Shows a vertical title and description pair whose look is chosen by one of three integer styles.
 * The style setter applies colors, sizes, caps, gravity and spacing to the two TextViews. The
 * title and subTitle setters also hide a view whose text is null. The XML constructors read style,
 * title and subtitle from the TextBlock styleable and push them through these setters, and a
 * second constructor sets a style from code. SavedState carries all three across configuration
 * changes, and the restore path replays them through the same setters.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R
import ui.binding.TwoTextBinding

class TextBlockView : LinearLayout, Labeled {
    private val binding: TwoTextBinding

    /**
     * The initializer stores styleMain in the backing field without running the setter, so no
     * style is applied until a constructor assigns style. Each branch only sets the properties it
     * names, so switching styles leaves earlier settings in place, such as all caps, the
     * description margins or centered gravity. A value other than 0, 1 or 2 is stored but changes
     * nothing.
     */
    var style: Int = styleMain
        set(value) {
            field = value
            when (field) {
                styleMain -> {
                    binding.textBlockTitle.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.secondary
                        )
                    )
                    binding.textBlockTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    binding.textBlockDescription.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    binding.textBlockDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    // Makes link spans in the description tappable; only this style sets a
                    // movement method.
                    binding.textBlockDescription.movementMethod = LinkMovementMethod.getInstance()
                }
                styleFeatureWithHeader -> {
                    binding.textBlockTitle.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    binding.textBlockTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    binding.textBlockTitle.isAllCaps = true
                    binding.textBlockDescription.setTextColor(ContextCompat.getColor(context, R.color.secondary))
                    binding.textBlockDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    // Replacing the layout params gives the description full width and a 4 dp top
                    // margin, converted to pixels with the screen density: 8 px on a screen with
                    // density 2.0.
                    binding.textBlockDescription.layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(
                            0,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                4F,
                                context.resources.displayMetrics
                            ).toInt(),
                            0,
                            0
                        )
                    }
                }
                styleTitleWithDescription -> {
                    binding.textBlockTitle.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    binding.textBlockTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21F)
                    (binding.textBlockTitle.layoutParams as LayoutParams).width = LayoutParams.MATCH_PARENT
                    binding.textBlockTitle.gravity = Gravity.CENTER_HORIZONTAL
                    binding.textBlockTitle.setAllCaps(false)
                    // A 16 dp bottom padding on the title separates it from the description.
                    binding.textBlockTitle.setPadding(
                        0, 0, 0,
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, context.resources.displayMetrics)
                            .toInt()
                    )
                    binding.textBlockDescription.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    binding.textBlockDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    binding.textBlockDescription.gravity = Gravity.CENTER_HORIZONTAL
                }
                else -> {}
            }
            this.invalidate()
        }
    var title: CharSequence?
        get() = binding.textBlockTitle.text
        set(value) {
            // A null title hides the view with GONE, which frees its space; any non-null value,
            // even an empty one, makes it visible.
            binding.textBlockTitle.visibility = if (value != null) View.VISIBLE else View.GONE
            binding.textBlockTitle.text = value
        }
    var subTitle: CharSequence?
        get() = binding.textBlockDescription.text
        set(value) {
            binding.textBlockDescription.visibility = if (value != null) View.VISIBLE else View.GONE
            binding.textBlockDescription.text = value
        }
    /**
     * Returns the title text as a String, whether or not the title view is visible.
     */
    override fun getLabel(): String = binding.textBlockTitle.text.toString()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        binding = TwoTextBinding.inflate(LayoutInflater.from(context), this)
        orientation = VERTICAL
        // A missing attribute gives 0, so a view declared without attributes gets styleMain and a
        // hidden title and description. If reading the attributes throws, the catch only applies
        // styleMain and sets neither text.
        try {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.TextBlock, 0, 0)
            val styleValue: Int = ta.getInteger(R.styleable.TextBlock_tb_style, 0)
            val titleId: Int = ta.getResourceId(R.styleable.TextBlock_tb_title, 0)
            val title = if (titleId != 0) context.getString(titleId) else null
            val subTitleId: Int = ta.getResourceId(R.styleable.TextBlock_tb_subTitle, 0)
            val subTitle = if (subTitleId != 0) context.getString(subTitleId) else null
            this.style = styleValue
            this.title = title
            this.subTitle = subTitle
            ta.recycle()
        } catch (ex: Exception) {
            this.style = styleMain
        }
    }

    /**
     * Passes null attrs, so the XML constructor first applies styleMain and hides both texts, and
     * then the given style is applied on top. Because the branches do not reset each other,
     * settings from styleMain that the given style does not touch stay in effect.
     */
    constructor(context: Context, style: Int) : this(context, null) {
        this.style = style
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        ss.setTitle2(this.title)
        ss.setSubTitle2(this.subTitle)
        ss.setStyle3(this.style)
        return ss
    }

    /**
     * Restores title and subtitle before reapplying the style, so visibility follows the saved
     * texts and the style setter runs once more on the current views.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        state as SavedState
        super.onRestoreInstanceState(state.superState)
        title = state.getTitle2()
        subTitle = state.getSubTitle2()
        style = state.getStyle3()

    }

    companion object {
        // values accepted by [style]
        const val styleMain = 0
        const val styleFeatureWithHeader = 1
        const val styleTitleWithDescription = 2
    }

    private class SavedState : BaseSavedState {
        private var title: CharSequence? = null
        private var subTitle: CharSequence? = null
        private var style: Int = styleMain

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Fields are read in the order they are written (title, subtitle, style), so this
         * constructor and writeToParcel must change together.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
            subTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(`in`)
            style = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            TextUtils.writeToParcel(title, dest, flags)
            TextUtils.writeToParcel(subTitle, dest, flags)
            dest.writeInt(style)
        }

        fun getTitle2(): CharSequence? {
            return title
        }

        fun setTitle2(title: CharSequence?) {
            this.title = title
        }

        fun getSubTitle2(): CharSequence? {
            return subTitle
        }

        fun setSubTitle2(subTitle: CharSequence?) {
            this.subTitle = subTitle
        }

        fun getStyle3(): Int {
            return style
        }

        fun setStyle3(style: Int) {
            this.style = style
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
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
