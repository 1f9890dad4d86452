package com.zentarix.sdk.network.data.v5.user

interface OptionControlled {
    val options: Map<String, Any>
}

private const val FACES_ENABLED_KEY = "mobile_faces>enabled"

/**
 * A missing key or a non-Boolean value counts as disabled.
 */
fun OptionControlled.isFacesEnabled(): Boolean = (options[FACES_ENABLED_KEY] as? Boolean) == true

private const val ACCOUNT_DELETION_ENABLED_KEY = "account_deletion>enabled"

/**
 * A missing key or a non-Boolean value counts as disabled, as for faces.
 */
fun OptionControlled.isAccountDeletionEnabled(): Boolean = (options[ACCOUNT_DELETION_ENABLED_KEY] as? Boolean) == true
