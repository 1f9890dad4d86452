/*
 * Adapts a Material text field so its edit text can be focused and tapped but not typed into. When
 * an edit text is attached, its key listener is removed, and its background is rebuilt as a ripple
 * from the layout's MaterialShapeDrawable box background. A touch listener is also installed. The
 * ripple's form follows boxBackgroundMode: filled boxes ripple over their fill color, and outlined
 * boxes ripple over the surface color beneath the unchanged outline. A box in "none" mode ends
 * with no background at all.
 */
package com.zentarix.client.simpleui.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.color.MaterialColors
import com.extcam.cameraviewer.R

/**
 * Text input layout whose edit text has no key listener and gets a ripple background;
 * touching the edit text only requests focus.
 */
class ReadOnlyTextInputLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    /**
     * One shared instance for setupEditText. The lint check is suppressed because onReadOnlyTouch
     * does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val readOnlyTouchListener =
        OnTouchListener { view, motionEvent -> onReadOnlyTouch(view, motionEvent) }

    init {
        // Runs whenever an edit text is attached, so setup also happens when the child is added
        // after this constructor.
        addOnEditTextAttachedListener { textInputLayout: TextInputLayout ->
            setupEditText(
                textInputLayout
            )
        }
    }

    private fun setupEditText(textInputLayout: TextInputLayout) {
        // Uses this layout's editText rather than the argument, and throws IllegalStateException
        // if none is attached.
        val editText = checkNotNull(editText)
        // With no key listener, keyboard input cannot change the text.
        editText.keyListener = null
        editText.background = editTextBoxBackground
        editText.setOnTouchListener(readOnlyTouchListener)
    }

    private val editTextBoxBackground: Drawable?
        get() {
            val editText = editText
            val background = editText?.background
            // Any other background, including null, is returned unchanged.
            if (background !is MaterialShapeDrawable) {
                return background
            }
            val rippleColor = MaterialColors.getColor(this, R.attr.colorControlHighlight)
            return when (boxBackgroundMode) {
                BOX_BACKGROUND_FILLED -> createFilledRipple(rippleColor, background)
                BOX_BACKGROUND_OUTLINE -> createOutlinedRipple(rippleColor, background)
                // BOX_BACKGROUND_NONE and unknown modes leave the edit text without a background.
                BOX_BACKGROUND_NONE -> null
                else -> null
            }
        }

    private fun createFilledRipple(
        rippleColor: Int,
        boxBackground: MaterialShapeDrawable
    ): Drawable {
        // The highlight color is blended at 10% over boxBackgroundColor and shown while pressed;
        // at rest the plain box color shows.
        val rippleColor = MaterialColors.layer(
            rippleColor, boxBackgroundColor,  /* alphaMultiplier= */
            0.1f
        )
        val rippleStateList = ColorStateList(
            RIPPLE_STATES,
            intArrayOf(rippleColor, boxBackgroundColor)
        )
        // The box drawable is both content and mask, so the ripple stays inside the box shape.
        return RippleDrawable(rippleStateList,  /* content= */boxBackground,  /* mask= */boxBackground)
    }

    private fun createOutlinedRipple(
        rippleColor: Int,
        boxBackground: MaterialShapeDrawable
    ): Drawable {

        // The ripple is blended over the surface color rather than over a box fill color.
        val backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface)

        // Compute the ripple color from rippleColor over the surface color.
        val compositeRippleColor =
            MaterialColors.layer(
                rippleColor,
                backgroundColor,
                0.1f
            )
        val rippleStateList =
            ColorStateList(
                RIPPLE_STATES,
                intArrayOf(compositeRippleColor, backgroundColor)
            )

        // Create a background drawable that's the box background with the ripple fill
        val maskDrawable =
            MaterialShapeDrawable(boxBackground.shapeAppearanceModel)
        // The pressed state gets the blended ripple color, and every other state is transparent,
        // so only the outline shows at rest.
        maskDrawable.fillColor =
            ColorStateList(
                RIPPLE_STATES,
                intArrayOf(compositeRippleColor, Color.TRANSPARENT)
            )
        maskDrawable.setTint(backgroundColor)

        // Create the background for the outlined box that has the ripple but no stroke.
        val maskDrawableForRipple =
            MaterialShapeDrawable(boxBackground.shapeAppearanceModel)
        // The mask only needs opaque pixels across the box shape, and white provides that.
        maskDrawableForRipple.setTint(Color.WHITE) // The untinted color to be used for the mask.
        val rippleDrawable =
            RippleDrawable(rippleStateList, maskDrawable, maskDrawableForRipple)
        // The original box is drawn last, over the ripple, so its stroke stays visible.
        return LayerDrawable(arrayOf(rippleDrawable, boxBackground))
    }

    private fun onReadOnlyTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            v.requestFocus()
        }
        // Not consuming the event lets the edit text's own touch handling run as well.
        return false
    }

    companion object {
        /**
         * Order matters because ColorStateList picks the first match. Pressed is tested before the
         * empty set, which matches every state.
         */
        private val RIPPLE_STATES =
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
    }
}
