/*
 * Callers set the method and the encoding fluently, then call open, which connects and returns a
 * Session that owns the connection and its output stream. Through the session they write pieces
 * and end with finish, which closes the body, reads the response as text and disconnects. One
 * ChunkedRequest can open more than one connection, but each Session serves only one.
 */
package app.http

import logging.Logger
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * An HTTP request whose body is streamed in pieces while it is produced (push-to-talk audio). With
 * transfer encoding "chunked" each written piece goes out as its own chunk.
 */
class ChunkedRequest(private val url: URL, private val log: Logger) {

    /**
     * POST unless setMethod runs before open; changes after open do not reach a connection that is
     * already made.
     */
    private var method = "POST"
    /**
     * Null until set; only the exact string "chunked" switches streaming on, and any other value
     * leaves the connection's default mode.
     */
    private var transferEncoding: String? = null

    fun setMethod(method: String): ChunkedRequest {
        this.method = method
        return this
    }

    fun setTransferEncoding(transferEncoding: String): ChunkedRequest {
        this.transferEncoding = transferEncoding
        return this
    }

    /** Connects and returns the session to write the body through. */
    @Throws(IOException::class)
    fun open(): Session {
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        if (transferEncoding == "chunked") {
            // Chunk length 0 lets HttpURLConnection choose its default chunk size; without a
            // streaming mode it buffers the whole body until the stream closes.
            connection.setChunkedStreamingMode(0)
        }
        log.debug("$method $url")
        // Reading outputStream makes the connection connect, so a network failure makes open throw
        // IOException.
        return Session(connection, connection.outputStream)
    }

    class Session internal constructor(
        private val connection: HttpURLConnection,
        private val output: OutputStream
    ) {
        /**
         * Set by the first writeEnd, so finish after an explicit writeEnd does not close the
         * stream a second time.
         */
        private var ended = false

        /** Sends data at once and returns the number of bytes written. */
        @Throws(IOException::class)
        fun write(data: ByteArray): Int {
            output.write(data)
            // Flushing pushes the piece out now, rather than waiting for more data to fill a
            // buffer.
            output.flush()
            return data.size
        }

        /** Ends the body; for a chunked request this sends the last, empty chunk. */
        @Throws(IOException::class)
        fun writeEnd() {
            if (!ended) {
                ended = true
                output.close()
            }
        }

        /** Ends the body if needed, reads the response body (or the error body) and disconnects. */
        @Throws(IOException::class)
        fun finish(): String {
            try {
                writeEnd()
                // Codes of 400 and above read errorStream, which can be null; in that case the
                // result is an empty string.
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                return stream?.bufferedReader()?.use { it.readText() } ?: ""
            } finally {
                // In finally, so the connection is released even when closing the body or reading
                // the response throws.
                connection.disconnect()
            }
        }
    }
}
