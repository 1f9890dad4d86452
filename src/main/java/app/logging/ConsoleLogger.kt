package app.logging

/**
 * Every message reaching write is dropped, whatever level passes the Logger filter.
 */
class ConsoleLogger : Logger(LogLevel.NONE) {

    override fun write(level: LogLevel, msg: String) {
        // Discards all messages.
    }
}
