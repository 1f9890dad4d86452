/*
 * Binds one editable text row to an EditText in a RecyclerView. Every edit is reported to a
 * callback together with the holder, so the caller can find the row. bind pushes new content only
 * while the editor lacks focus. It swaps the length filters only when the limits differ from the
 * last bound row. The nested filter refuses shortening edits that would drop the text below a
 * lower bound.
 */
package app.core2

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OsdSettingsEditorBinding
import com.zentarix.client.ui.osd.EditableRow

class EditTextViewHolder(
    private val binding: OsdSettingsEditorBinding,
    onTextChanged: (holder: EditTextViewHolder, content: CharSequence) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private val watcher = EditTextWatcher(onTextChanged, this)
    private var row = EditableRow.EMPTY

    init {
        binding.editor.addTextChangedListener(watcher)
        // Toggles the soft keyboard when the editor loses focus.
        binding.editor.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val imm =
                    itemView.context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                imm.toggleSoftInput(0, 0)
            }
        }
    }

    fun bind(value: EditableRow) {
        // Skipped while the editor is focused, so a rebind cannot overwrite what the user is
        // typing. Content is compared as strings because it is a CharSequence.
        if (row.content.toString() != value.content.toString() &&
            !binding.editor.isFocused
        ) {
            // Detaching the watcher keeps this programmatic change from being reported back as a
            // user edit.
            binding.editor.removeTextChangedListener(watcher)
            binding.editor.setTextKeepState(value.content)
            binding.editor.addTextChangedListener(watcher)
        }

        if (row.minContentLength != value.minContentLength
            || row.maxContentLength != value.maxContentLength
        ) {
            // MaxLengthFilter receives the minimum and LengthFilter the maximum, so limits 3 and
            // 10 block deleting below 3 characters and typing past 10.
            binding.editor.filters = arrayOf(
                MaxLengthFilter(value.minContentLength)
                , InputFilter.LengthFilter(value.maxContentLength)
            )
        }
        row = value
    }


    class EditTextWatcher(
        private val listener: (holder: EditTextViewHolder, content: CharSequence) -> Unit,
        private val holder: EditTextViewHolder
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            // A null Editable is reported as empty text.
            listener(holder, editable ?: "")
        }

    }

    class MaxLengthFilter(private val maxLength: Int) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val currentDestLength = dest.length
            val replacedLength = dend - dstart
            val srcLength = end - start

            // Rejects a shortening edit that would leave the text shorter than maxLength
            if (currentDestLength - replacedLength + srcLength < maxLength && srcLength <= replacedLength) {
                // Example with maxLength 3 and text "abc": deleting "c" gives 3 - 1 + 0 = 2, which
                // is below 3, with 0 <= 1. This branch then returns the replaced slice "c", which
                // keeps the old text.
                val extendedSource = SpannableStringBuilder(dest)
                extendedSource.replace(dstart, dend, source, start, end)
                return if (extendedSource.length > maxLength) {
                    extendedSource.subSequence(0, maxLength)
                } else {
                    dest.subSequence(dstart, dend)
                }
            }
            // Growing edits, and edits that leave the length at or above maxLength, return null,
            // which accepts the input unchanged.
            return null
        }
    }
}
