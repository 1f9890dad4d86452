/*
 * Three states for a service: inactive, loading, or active with the current mode and a managing
 * flag.
 */
package app.archive

sealed class ServiceState {

    object ServiceInactive : ServiceState()

    object ServiceLoading : ServiceState()

    data class ServiceActive(
        val currentMode: ArchiveRecordingEntity,
        val isManagingAvailable: Boolean,
    ) : ServiceState()
}
