/*
 * Looks up the Logger in the global container on every call and writes the throwable at error
 * level, with its stack trace.
 */
package errors

import locator.ServiceLocator
import logging.Logger

/** Reports an error that was caught and recovered from to the app's log. */
fun handleError(e: Throwable) {
    ServiceLocator.get(Logger::class.java).error(e)
}
