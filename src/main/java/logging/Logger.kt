/*
 * Every convenience method funnels into one of the four three-argument methods, so an
 * implementation writes only those. The one-argument forms first turn a Throwable into its stack
 * trace text, then pass null for offset and depth.
 */
package logging

/**
 * The app's logger, handed out by Koin (LoggerFactory) and ServiceLocator; SdkLogger implements it.
 * An implementation writes four levels; offset and depth pick the caller's stack frames, null meaning
 * the implementation's default. The other names callers use map onto those four levels.
 */
interface Logger {
    fun debug(message: Any?, offset: Int?, depth: Int?)
    fun verbose(message: Any?, offset: Int?, depth: Int?)
    fun info(message: Any?, offset: Int?, depth: Int?)
    fun error(message: Any?, offset: Int?, depth: Int?)

    /**
     * Because textOf runs here, these one-argument forms never hand a raw Throwable to the
     * implementation; the three-argument methods pass message through untouched.
     */
    fun debug(message: Any?) = debug(textOf(message), null, null)
    fun verbose(message: Any?) = verbose(textOf(message), null, null)
    fun info(message: Any?) = info(textOf(message), null, null)
    fun error(message: Any?) = error(textOf(message), null, null)

    /** There is no separate warning level: warnings are written at info level. */
    fun warn(message: Any?) = info(message)
    /**
     * warning goes through warn and lands at info level, while log and write go to debug.
     */
    fun warning(message: Any?) = warn(message)
    fun log(message: Any?) = debug(message)
    fun write(message: Any?) = debug(message)

    /**
     * trace and v write at verbose level, d at debug, i at info and e at error.
     */
    fun trace(message: Any?) = verbose(message)
    fun v(message: Any?) = verbose(message)
    fun d(message: Any?) = debug(message)
    fun i(message: Any?) = info(message)
    fun e(message: Any?) = error(message)

    /**
     * All three exception names go to error(Any?), so the throwable is written at error level with
     * its stack trace.
     */
    fun exception(error: Throwable?) = error(error)
    fun logException(error: Throwable?) = error(error)
    fun logError(error: Throwable?) = error(error)

    /**
     * A screen whose work is sensitive to time (a WebView, a player) may ask to switch off loggers
     * that slow it down; reason is only informative. The loggers here write asynchronously, so
     * they have none to switch off.
     */
    fun disablePerformanceConcerningLogger(reason: Any?) {}

    /** A Throwable is written with its stack trace; a null message stays null (and is dropped). */
    private fun textOf(message: Any?): Any? =
        if (message is Throwable) message.stackTraceToString() else message
}
