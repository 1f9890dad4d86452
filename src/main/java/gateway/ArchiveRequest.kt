/*
 * The result type T is the payload handed to onSuccess. Both callback methods receive the request
 * itself, so one callback can serve several requests.
 */
package gateway

/**
 * A request for archive data (the records of a span of time); the answer comes to the callback.
 */
interface ArchiveRequest<T> {

    /** code is the HTTP code, message the error's code name, details the server's text. */
    interface RequestError {
        val code: Int
        val message: String?
        val details: String?
    }

    interface Callback<T> {
        fun onSuccess(request: ArchiveRequest<T>, result: T)
        /**
         * error may be null, so a failure can arrive without a code or any text.
         */
        fun onFailure(request: ArchiveRequest<T>, error: RequestError?)
    }

    fun enqueue(callback: Callback<T>)
}
