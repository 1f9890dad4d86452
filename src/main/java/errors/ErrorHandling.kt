package errors

import timber.log.Timber

/** Reports an error that was caught and recovered from to the log. */
fun handleError(e: Throwable) {
    Timber.e(e)
}
