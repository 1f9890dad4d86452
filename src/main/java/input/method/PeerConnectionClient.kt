/*
 * Declares a single read of the current InputMethod, visible only inside its module because it is
 * internal.
 */
package input.method

/**
 * Gives the current input method (touch or keyboard); InputMethodState implements it.
 */
internal interface PeerConnectionClient {
    fun getMode(): InputMethod
}
