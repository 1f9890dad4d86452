package app.factory

/**
 * Simple typesafe holder for `defaultFactory`.
 */
class DefaultFactoryHolder<T>(defaultFactory: () -> T) : FactoryHolder<T>(defaultFactory)
