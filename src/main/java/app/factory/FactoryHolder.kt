package app.factory

/**
 * Simple typesafe holder for [factory].
 */
sealed class FactoryHolder<T>(val factory: () -> T)
