/*
 * A two-value enum passed to onPttFinished to say how the audio was sent.
 */
package app.ptt

/** MESSAGE records first and sends the whole message; REALTIME streams while recording. */
enum class PttMode {
    MESSAGE,
    REALTIME
}
