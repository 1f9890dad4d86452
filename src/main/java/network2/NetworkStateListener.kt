/*
 * As a fun interface, it can be implemented by a Kotlin lambda that takes the online flag.
 */
package network2

/**
 * Told when the device goes online or offline.
 */
fun interface NetworkStateListener {
    fun onOnlineChanged(online: Boolean)
}
