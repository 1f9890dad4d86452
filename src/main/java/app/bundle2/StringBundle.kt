/*
 * Wraps an Android Bundle and only allows putting string values into it.
 */
package app.bundle2

import android.os.Bundle

class StringBundle {

    val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }
}
