/*
 * Inline wrapper around an Int code, where Touch is 1 and Keyboard is 2; toString prints any other
 * code as "Error".
 */
package input.method

inline class InputMethod (val value: Int) {
    companion object {
        val Touch: InputMethod = InputMethod(1)
        val Keyboard: InputMethod = InputMethod(2)
    }
    override fun toString(): String {
        return when {
            value == Touch.value -> "Touch"
            value == Keyboard.value -> "Keyboard"
            else -> "Error"
        }
    }
}
