package time

/**
 * A count of seconds as milliseconds, e.g. 3600.seconds is 3 600 000.
 */
val Int.seconds: Long
    get() = this * 1000L
