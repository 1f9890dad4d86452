package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * This class represents the projection field in the printout
 *
 * It is based on the principle that the projection is an object where
 * the keys represent the output fields and the values are responsible
 * for the type of the field (1 or true - field is in the result,
 * 0 or false - field is not in the result).
 * Nested objects indicate that the corresponding field contains nested objects.
 */
class Projection private constructor(
    @SerializedName("projection") val projection: Map<String, Any?>,
) {
    /**
     * @param [includeOtherFields]
     *
     * If you do not want to view any other Device fields on success, parameter can be false, e.g.:
     * {"device_id", "cloud_record", "_others": 0}
     */
    constructor(projection: Map<String, Any?>, includeOtherFields: Boolean = true) : this(
        projection = if (includeOtherFields) projection else projection.withStrictFlagIfAbsent()
    )

    /**
     * @param [fieldMapping] represents the input field in the format Pair(key, Boolean)
     */
    constructor(
        vararg fieldMapping: Pair<String, Any?>,
        includeOtherFields: Boolean = true,
    ) : this(
        projection = fieldMapping.toMap(),
        includeOtherFields = includeOtherFields,
    )

    companion object {
        private const val OTHERS_FIELDS = "_others"

        /**
         * Creates a copy of the map with "_others" set to 0 wherever it is absent,
         * including nested maps.
         */
        @Suppress("UNCHECKED_CAST")
        private fun Map<*, *>.withStrictFlagIfAbsent(): Map<String, Any?> {
            // Filled into a new map, so the caller's map and its nested maps are never modified.
            val projection = mutableMapOf<Any?, Any?>()
            this.forEach { (k, v) -> // apply recursively to each nested object
                projection[k] = when (v) {
                    is Map<*, *> -> v.withStrictFlagIfAbsent()
                    else -> v
                }
            }
            // Only an absent or null "_others" gets 0. A value already present, even 1 or true, is
            // kept.
            if (projection[OTHERS_FIELDS] == null) {
                projection[OTHERS_FIELDS] = 0
            }
            // Example: {"device": {"name": 1}} becomes {"device": {"name": 1, "_others": 0},
            // "_others": 0}. The cast assumes the source keys are strings.
            return projection.toMap() as Map<String, Any?>
        }

        // Public entry to the same strict copy, for callers who build the map themselves.
        fun disableOtherFields(projection: Map<String, Any?>) = projection.withStrictFlagIfAbsent()
    }
}
