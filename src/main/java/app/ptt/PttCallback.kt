/*
 * Implementers must supply all four methods, since none has a default body.
 */
package app.ptt

/**
 * Told of a push-to-talk recording: it started, the seconds left, a failure, and the end (whether
 * the audio was sent, in which mode).
 */
interface PttCallback {
    fun onPttStarted()
    fun onCountdown(seconds: Int)
    fun onPttError()
    fun onPttFinished(sent: Boolean, mode: PttMode)
}
