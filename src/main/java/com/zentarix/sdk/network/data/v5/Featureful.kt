package com.zentarix.sdk.network.data.v5

/**
 * Implemented by entities whose supported functionality is reported as a list of feature strings.
 */
interface Featureful {
    /**
     * Set of functionality that requested entity supports.
     */
    val features: List<String>
}
