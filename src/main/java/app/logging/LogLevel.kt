/*
 * Declaration order sets the ordinals: DEBUG lowest, NONE highest.
 */
package app.logging

/**
 * Levels in rising order; a Logger writes the levels at or above its own, so NONE writes nothing.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE
}
