/*
 * A single flag; it is volatile so that a write on one thread is seen by reads on any other.
 */
package camerasdk

/**
 * Whether a screen that plays camera video is in front: the player sets it on resume and clears it
 * on pause.
 */
class CameraSdk {
    @Volatile
    var active: Boolean = false
}
