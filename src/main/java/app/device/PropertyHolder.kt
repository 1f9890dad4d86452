package app.device

/**
 * Holds a property.
 */
open class PropertyHolder<T : Any?>(property: T) {

    private var property = property

    /**
     * A property that was passed in the constructor
     */
    open val initialValue: T = property

    /** The held value: initialValue, which a subclass may compute on each read. */
    val value: T
        get() = initialValue

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Exact class match: subclasses holding equal values are not equal to each other.
        if (javaClass != other?.javaClass) return false

        other as PropertyHolder<*>

        if (property != other.property) return false

        return true
    }

    override fun hashCode(): Int {
        // A null property hashes to 0, matching equals where two nulls are equal.
        return property?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PropertyHolder(property=$property)"
    }


}
