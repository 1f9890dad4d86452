/*
 * Keyboard helper for screens.
 */
package views

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object ViewUtils {

    /** Hides the soft keyboard of the focused view, when [context] is an activity that has one. */
    fun closeKeyboard(context: Context) {
        // The focused view's window token names the window whose keyboard is hidden; with no
        // focused view there is nothing to hide.
        val view = (context as? Activity)?.currentFocus ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
