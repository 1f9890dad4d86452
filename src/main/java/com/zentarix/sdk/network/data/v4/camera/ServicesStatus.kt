package com.zentarix.sdk.network.data.v4.camera

class ServicesStatus {

    /**
     * Only a boolean true counts; null, false or a reason string all mean inactive.
     */
    fun isActive(): Boolean = active as? Boolean == true

    fun inactiveReason(): String? = active as? String

    fun isInactiveByBillingReason(): Boolean = inactiveReason() == "billing"

    /**
     * `true` when active; otherwise a string that describes the reason.
     */
    private var active: Any? = null
}
