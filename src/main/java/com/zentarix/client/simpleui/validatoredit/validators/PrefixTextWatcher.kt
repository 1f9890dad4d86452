/*
 * Clears the field when a backspace leaves only part of the prefix. beforeTextChanged flags a
 * removal of the last character of a text equal to the prefix. afterTextChanged clears the text if
 * it no longer starts with the prefix, so "+7" backspaced to "+" becomes empty.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.text.Editable
import android.text.TextWatcher
import java.util.concurrent.atomic.AtomicBoolean

internal class PrefixTextWatcher(private val prefix: String) : TextWatcher {
    // Set when the last character of a text made of the prefix alone is being deleted
    private val pendingDelete = AtomicBoolean(false)

    private fun startsWithPrefix(value: String) = value.startsWith(prefix)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        pendingDelete.set(
                count > 0 && s?.length == prefix.length && start + 1 == prefix.length &&
                startsWithPrefix(s.toString())
        )
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The flag is reset before clear(), so if clear() notifies watchers again, the nested call
        // does nothing.
        val filter = pendingDelete.compareAndSet(true, false)
        val startsWithPrefix = startsWithPrefix(s.toString())

        if (filter && !startsWithPrefix) {
            s?.clear()
        }
    }
}
