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

/**
 * Matches "ptz" anywhere in the raw name, ignoring case; toSet drops duplicate parsed features.
 */
public inline val Featureful.ptzFeatures: Set<PtzFeature>
    get() = features.filter { it.contains("ptz", ignoreCase = true) }
        .map(PtzFeature::fromRaw)
        .toSet()
