package com.zentarix.sdk.network.data.v4.camera

/**
 *
 * @property typeName Строковое имя функции PTZ
 */
public enum class PtzFeature(private val typeName: String) {
    HOME("home"),
    RELATIVE_ZOOM("rzoom"),
    CENTER("center"),
    PAN("pan"),
    TILT("tilt");

    /**
     * Gives the type name rather than the constant name, e.g. RELATIVE_ZOOM prints as "rzoom".
     */
    override fun toString() = typeName
}
