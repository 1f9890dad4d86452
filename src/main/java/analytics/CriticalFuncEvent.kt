/*
 * Holds one app event's outcome and renders it as comma-separated text for analytics.
 */
package analytics

data class CriticalFuncEvent(
    private val type: AppEvent,
    private val success: Boolean = true,
    private val message: String? = null,
    private val extra: String? = null
) {
    constructor(type: AppEvent, success: Boolean, message: String?) : this(type, success, message, null)

    /**
     * A type named SYNC, failed, with no message or extra, renders as "sync, failed, null, null".
     */
    override fun toString(): String {
        return type.name.lowercase() + ", " +
            (if (success) "success" else "failed") +
            ", ${message.toString()}, ${extra.toString()}"
    }
}
