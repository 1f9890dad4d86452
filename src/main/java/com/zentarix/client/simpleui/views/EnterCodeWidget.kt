/*
 * Runs a six-box code entry field: each box's callbacks route into onDigitTextChanged,
 * onDigitEmptied or applyFullText, which move focus between boxes and report the joined code
 * through OnCodeChangedListener. The shared isUpdating flag is raised around programmatic edits so
 * the text-change callbacks those edits trigger are dropped rather than re-entering the focus
 * logic. Several steps are posted so they run after the current input event finishes.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.extcam.cameraviewer.R

class EnterCodeWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface OnCodeChangedListener {
        fun onCodeChanged(code: String)
    }

    /**
     * Index 0 is the leftmost box; the last entry receives the IME done action.
     */
    private val digitWidgets: List<CodeEditText>
    private var onCompleteListener: (() -> Unit)? = null
    private var isUpdating = false
    private var onCodeChangedListener: OnCodeChangedListener? = null

    fun setOnCodeChangedListener(listener: OnCodeChangedListener?) {
        onCodeChangedListener = listener
    }

    init {
        inflate(context, R.layout.enter_code_widget, this)

        digitWidgets = listOf(
            findViewById(R.id.otp1),
            findViewById(R.id.otp2),
            findViewById(R.id.otp3),
            findViewById(R.id.otp4),
            findViewById(R.id.otp5),
            findViewById(R.id.otp6)
        )

        digitWidgets.forEachIndexed { index, digitWidget ->
            // on text changed
            digitWidget.onTextChangedListener = {
                if (!isUpdating) onDigitTextChanged(it, index)
            }
            // on empty del button click
            digitWidget.setOnEmptyDelButtonClickListener {
                onDigitEmptied(index, isForwardEvent = true) // clear the digit on the left and focus it
            }
            // on full text
            digitWidget.onFullTextListener = { fullText: String ->
                val digits = fullText.replace("\\D".toRegex(), "") // fullText without non-digit characters
                if (digits.length > 1) {
                    // Raised before posting so text changes that arrive before applyFullText runs
                    // are dropped; applyFullText lowers it again.
                    isUpdating = true
                    post { applyFullText(digits) }
                }
            }
            // on focus change
            digitWidget.onFocusChangeListener = OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    // Posted so the cursor lands at the end after focus handling finishes.
                    post {
                        digitWidget.text?.let {
                            digitWidget.setSelection(it.length)
                        } ?: return@post
                    }
                }
            }
        }

        // Completion requires the joined code length to equal the box count; otherwise returning
        // false lets the IME handle the action.
        getLastDigitWidget().setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && joinDigits().length == digitWidgets.size) {
                onCompleteListener?.invoke()
                true
            } else false
        }
    }

    var code: String
        get() = joinDigits()
        set(value) {
            isUpdating = true
            if (value.trim().isEmpty()) clear()
            else {
                // Boxes fill by position: characters past six are ignored, and a shorter value
                // leaves later boxes untouched, so "123" sets only the first three.
                digitWidgets.forEachIndexed { index, digitWidget ->
                    val sequence = value.getOrNull(index)?.toString() ?: ""
                    if (sequence.isNotEmpty()) digitWidget.setText(sequence)
                }
                isUpdating = false
            }
        }

    fun clear() {
        isUpdating = true
        digitWidgets.forEach {
            it.setText("")
        }
        digitWidgets[0].requestFocus()
        onCodeChangedListener?.onCodeChanged(joinDigits())
        isUpdating = false
    }

    /**
     * The list always holds six boxes, so reduce never meets an empty list; a box whose isReady()
     * is true contributes a space.
     */
    private fun joinDigits() = digitWidgets.map {
        if (it.isReady()) " " else it.text.toString()
    }.reduce { acc, c -> acc + c }

    private fun getLastDigitWidget(): CodeEditText = digitWidgets.last()

    private fun onDigitTextChanged(text: String, index: Int) {
        isUpdating = true
        if(digitWidgets.any { it.isErrorState }) digitWidgets.forEach { it.clearErrorState() }
                //if the current Digit Widget is filled and isn't the last, attempt to go to the next DigitWidget
        if (text.isNotBlank() && index < digitWidgets.lastIndex)
            digitWidgets[index + 1].requestFocus()
        else if (text.isBlank() && index > 0) //if is empty, move the focus to the digit on the left
            onDigitEmptied(index, isForwardEvent = false)
        onCodeChangedListener?.onCodeChanged(joinDigits())
        isUpdating = false
    }

    /**
     * For a forward event (delete pressed on an empty box) the posted block also clears the box to
     * the left, so one key press removes the previous digit.
     */
    private fun onDigitEmptied(index: Int, isForwardEvent: Boolean) { // delete digit
        isUpdating = true
        val backTextNotAllowed = digitWidgets[index].text.isNullOrBlank()
        if (!backTextNotAllowed) {
            digitWidgets[index].freezeTextChangeEvents = true
            digitWidgets[index].setText(null)
            digitWidgets[index].freezeTextChangeEvents = false
        }
        if (index > 0) {
            val prevDigit = digitWidgets[index - 1]
            prevDigit.post {
                if (isForwardEvent) {
                    prevDigit.freezeTextChangeEvents = true
                    prevDigit.setText(null)
                    prevDigit.freezeTextChangeEvents = false
                }
                prevDigit.requestFocus()
                onCodeChangedListener?.onCodeChanged(joinDigits())
            }
        }
        // A backward event notifies now and again from the posted block after focus moves; at
        // index 0 nothing is posted or reported here.
        if (index > 0 && !isForwardEvent)
            onCodeChangedListener?.onCodeChanged(joinDigits())
        isUpdating = false
    }

    private fun applyFullText(result: String) {
        code = result
        // Focus goes to the box of the last pasted digit: "1234" gives i = 3, the fourth box;
        // eight digits give i = 7, out of range, so the last box.
        val digit = when (val i = result.length - 1) {
            in 0..digitWidgets.lastIndex -> digitWidgets[i]
            else -> getLastDigitWidget()
        }
        digit.post { focusAndMoveCursorToEnd(digit) }
        onCodeChangedListener?.onCodeChanged(code)
        isUpdating = false
    }

    private fun focusAndMoveCursorToEnd(digitWidget: CodeEditText) {
        digitWidget.requestFocus()
        digitWidget.setSelection(digitWidget.text?.length ?: 0)
    }
}
