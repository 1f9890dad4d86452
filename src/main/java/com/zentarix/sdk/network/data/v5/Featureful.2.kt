package com.zentarix.sdk.network.data.v5

/**
 * Matches "ptz" anywhere in the raw name, ignoring case; toSet drops duplicate parsed features.
 */
public inline val Featureful.ptzFeatures: Set<PtzFeature>
    get() = features.filter { it.contains("ptz", ignoreCase = true) }
        .map(PtzFeature::fromRaw)
        .toSet()
