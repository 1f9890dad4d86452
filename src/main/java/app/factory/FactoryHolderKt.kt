package app.factory

/**
 * Creates a [DefaultFactoryHolder] for [defaultFactory].
 */
fun <T> staticModifierLocalOf(
        defaultFactory: () -> T
): DefaultFactoryHolder<T> = DefaultFactoryHolder(defaultFactory)
