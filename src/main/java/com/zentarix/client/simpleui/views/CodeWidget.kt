/*
 * Joins six single-digit CodeEditText boxes into one code entry: typing in a box moves focus
 * forward, a delete on an empty box clears and focuses the previous one, and a multi-digit paste
 * is spread across the boxes. The shared freezeTextEvents flag is raised around changes the widget
 * makes itself, so the per-box text callbacks ignore them. Most paths end by reporting the joined
 * code to the OnCodeChangedListener. Several steps are posted to the message queue, so focus and
 * cursor moves happen after the current text or focus event has finished.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.resources.MaterialResources
import com.extcam.cameraviewer.R

class CodeWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.defaultStyleAttr,
    defStyleRes: Int = R.style.defaultStyleRes
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Boxes in left-to-right order from the ids otp1 to otp6. A box's position here is the index
     * passed to every handler and the position of its character in code.
     */
    private val digitWidgets: List<CodeEditText>

    private var textColorList: ColorStateList? = null

    val textColor: ColorStateList?
        get() = textColorList

    private var indicatorColorList: ColorStateList? = null

    val indicatorColor: ColorStateList?
        get() = indicatorColorList

    /**
     * Rebuilt by buildCode on each read, so it reflects the boxes at that moment.
     */
    val code: String
        get() = buildCode()

    /**
     * Run when Done is pressed on the last box and the code has one character per box.
     */
    private var completeAction: (() -> Unit)? = null

    private var codeChangedListener: OnCodeChangedListener? = null
    /**
     * True while the widget is changing box text itself. The per-box text listener returns early
     * while it is set, so programmatic changes do not re-enter onDigitTextChanged.
     */
    private var freezeTextEvents: Boolean = false

    init {
        // Inflates the six boxes as children of this layout before they are looked up below.
        View.inflate(context, R.layout.code_widget, this)
        orientation = HORIZONTAL

        digitWidgets = listOf(
            findViewById(R.id.otp1),
            findViewById(R.id.otp2),
            findViewById(R.id.otp3),
            findViewById(R.id.otp4),
            findViewById(R.id.otp5),
            findViewById(R.id.otp6)
        )

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CodeWidget, defStyleAttr, defStyleRes
        )

        // 0 when the attribute is absent.
        @StyleRes val textAppearance =
            a.getResourceId(R.styleable.CodeWidget_textAppearance, 0)

        textColorList =
            MaterialResources.getColorStateList(
                context, a,
                R.styleable.CodeWidget_textColor
            )

        indicatorColorList =
            MaterialResources.getColorStateList(
                context, a,
                R.styleable.CodeWidget_indicatorColor
            )

        a.recycle()

        digitWidgets.forEachIndexed { index, textInputEditText ->
            TextViewCompat.setTextAppearance(textInputEditText, textAppearance)
            // Applied after the text appearance, because an appearance that defines a text color
            // would otherwise replace this one.
            textInputEditText.setTextColor(textColor)
            ViewCompat.setBackgroundTintList(textInputEditText, indicatorColor)

            textInputEditText.onTextChangedListener = listener@{ s ->
                if (freezeTextEvents)
                    return@listener

                onDigitTextChanged(s, index)
            }
            // Fires for a delete key on a box that is already empty. Passing goBack true also
            // empties the previous box.
            textInputEditText.setOnEmptyDelButtonClickListener {
                onDigitCleared(index, true)
            }

            // Handles a paste or fill arriving in one box. Non-digits are stripped, so "12-34 56"
            // becomes "123456", and a result of one digit or none is left to the normal text path.
            // Events stay frozen until the posted applyFullText spreads the digits, so the box's
            // own text change is ignored.
            textInputEditText.onFullTextListener = { str ->
                val digits = str.replace("\\D".toRegex(), "")
                if (digits.length > 1) {
                    freezeTextEvents = true
                    post { applyFullText(digits) }
                }
            }

            textInputEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Posted so the cursor move runs after the focus change has been handled,
                    // which places the cursor after the digit.
                    post {
                        moveCursorToEnd(textInputEditText)
                    }
                }
            }
        }

        // Only the last box handles the keyboard's Done action.
        digitWidgets.last().setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener onEditorAction(actionId)
        }
    }

    //region Helper Functions
    private fun CodeEditText.setDigit(digit: String?) {
        this.setText(digit)
    }

    private fun buildCode(): String {
        return digitWidgets.map {
            // A box where isReady() is true contributes a space, so the string keeps one character
            // per box position.
            if (it.isReady()) " " else "${it.text}"
        }.reduce { acc, s -> acc + s }
    }

    private fun applyFullText(fullText: String) {
        setCode(fullText)

        // Focus goes to the box holding the last pasted digit. "12" focuses index 1, while eight
        // digits give index 7, which getOrElse maps to the last box.
        val targetIndex = fullText.length - 1
        val targetEditText = digitWidgets.getOrElse(targetIndex) {
            digitWidgets.last()
        }

        targetEditText.post {
            focusAndSelectAll(targetEditText)
        }

        // Reported while the focus move above is still waiting on the queue; the freeze is lifted
        // only after this.
        codeChangedListener?.onCodeChanged(code)
        freezeTextEvents = false
    }

    private fun focusAndSelectAll(et: CodeEditText) {
        et.requestFocus()
        et.setSelection(et.text?.length ?: 0)
    }

    private fun moveCursorToEnd(et: CodeEditText) {
        et.text?.let { et.setSelection(it.length) }
    }
    //endregion

    //region Event Handlers
    private fun onEditorAction(actionId: Int): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                val code = buildCode()
                // Complete only when the joined string has as many characters as there are boxes.
                if (code.length == digitWidgets.size) {
                    completeAction?.invoke()
                    true
                } else false
            }
            else -> false
        }
    }

    /**
     * Clears the box at index with that box's own change events frozen, then posts a focus move to
     * the previous box. Example: a delete on empty box 3 (index 2) with goBack true later empties
     * index 1, focuses it, and refocusDigit reports the code. Index 0 has no previous box, so
     * focus does not move and the listener is not called.
     */
    private fun onDigitCleared(index: Int, goBack: Boolean) {
        freezeTextEvents = true

        if (!digitWidgets[index].text.isNullOrBlank()) {
            with(digitWidgets[index]) {
                freezeTextChangeEvents = true
                setDigit(null)
                freezeTextChangeEvents = false
            }
        }

        if (index > 0) {
            val prevDigit = digitWidgets[index - 1]

            prevDigit.post {
                prevDigit.refocusDigit(goBack)
            }
        }

        // When goBack is true, only the posted refocusDigit reports, and it does so after the
        // previous box has been emptied.
        if (index > 0 && !goBack)
            codeChangedListener?.onCodeChanged(code)

        freezeTextEvents = false
    }

    private fun CodeEditText.refocusDigit(goBack: Boolean) {
        if (goBack) {
            freezeTextChangeEvents = true
            setDigit(null)
            freezeTextChangeEvents = false
        }
        requestFocus()
        codeChangedListener?.onCodeChanged(code)
    }

    /**
     * Runs for user edits to one box. A non-blank digit moves focus to the next box (there is none
     * after the last). A blank box past the first is handled as a clear without going back. The
     * joined code is then reported.
     */
    private fun onDigitTextChanged(text: String, index: Int) {
        freezeTextEvents = true
        when {
            text.isNotBlank() && index < digitWidgets.lastIndex -> {
                digitWidgets[index + 1].requestFocus()
            }

            text.isBlank() && index > 0 -> {
                onDigitCleared(index, false)
            }
        }
        codeChangedListener?.onCodeChanged(code)
        freezeTextEvents = false
    }
    //endregion

    fun clear() {
        // Empties every box, focuses the first, and reports the code once.
        freezeTextEvents = true
        digitWidgets.forEach { it.setDigit("") }
        digitWidgets[0].requestFocus()
        codeChangedListener?.onCodeChanged(code)
        freezeTextEvents = false
    }


    /**
     * Writes code's characters into the boxes by position. Boxes beyond the string keep their
     * current text, and characters past the sixth are ignored: "123" changes only the first three
     * boxes. A blank string clears all boxes instead. Non-blank input is not reported to the
     * listener here.
     */
    fun setCode(code: String) {
        freezeTextEvents = true
        if (code.trim().isEmpty()) {
            clear()
        } else {
            digitWidgets.forEachIndexed { index, editText ->
                val digit = code.getOrNull(index)?.toString() ?: ""
                if (digit.isNotEmpty()) editText.setDigit(digit)
            }
            freezeTextEvents = false
        }
    }

    fun setIndicatorColor(indicatorColor: ColorStateList?) {
        // Skipped when equal to the current list, so the boxes are not re-tinted.
        if (indicatorColorList == indicatorColor) return
        indicatorColorList = indicatorColor
        digitWidgets.forEach { ViewCompat.setBackgroundTintList(it, indicatorColor) }
    }

    fun setTextAppearance(@StyleRes textAppearance: Int) {
        // The appearance is not stored. If it has its own text color, that color replaces the one
        // set by setTextColor.
        digitWidgets.forEach { TextViewCompat.setTextAppearance(it, textAppearance) }
    }

    fun setTextColor(textColor: ColorStateList?) {
        if (textColorList == textColor) return
        textColorList = textColor
        digitWidgets.forEach { it.setTextColor(textColor) }
    }

    fun setOnCodeChangedListener(listener: OnCodeChangedListener?) {
        codeChangedListener = listener
    }

    interface OnCodeChangedListener {
        fun onCodeChanged(code: String)
    }

}
