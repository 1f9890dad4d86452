/*
 * Filters messages before handing them to the subclass's write. A message passes when the
 * configured level compares less than or equal to its own level. logLazy calls its lambda only
 * after that check passes.
 */
package app.logging

abstract class Logger(private val level: LogLevel = LogLevel.INFO) {

    private fun isLoggable(lvl: LogLevel): Boolean = level <= lvl

    private fun log(lvl: LogLevel, msg: String) {
        if (isLoggable(lvl)) {
            write(lvl, msg)
        }
    }

    fun debug(msg: String) = log(LogLevel.DEBUG, msg)

    fun error(msg: String) = log(LogLevel.ERROR, msg)

    fun info(msg: String) = log(LogLevel.INFO, msg)

    fun isEnabled(lvl: LogLevel): Boolean = level <= lvl

    fun logLazy(lvl: LogLevel, msg: () -> String) {
        if (isEnabled(lvl)) {
            log(lvl, msg())
        }
    }

    abstract fun write(level: LogLevel, msg: String)
}
