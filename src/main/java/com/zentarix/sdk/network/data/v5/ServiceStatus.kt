/*
 * Models whether a service is active, turning a config map's "active" entry into Active or into
 * Inactive with a reason.
 */
package com.zentarix.sdk.network.data.v5

sealed class ServiceStatus {
    object Active : ServiceStatus()
    class Inactive(val reason: InactivityReason) : ServiceStatus()

    companion object {

        /**
         * true gives Active and false gives DisabledByUser. A string is parsed as the reason. A
         * missing or null entry fails the cast and throws.
         */
        fun fromConfigMap(configMap: Map<String, Any>): ServiceStatus {
            val active = configMap["active"] as Any
            return when (active) {
                is Boolean -> if (active) Active else Inactive(InactivityReason.DisabledByUser)
                is String -> Inactive(InactivityReason.fromString(active))
                else -> error("Unknown service state")
            }
        }

    }

}
