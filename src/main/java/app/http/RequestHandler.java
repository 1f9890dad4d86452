/*
 * Generic handler contract: handle receives a request, a response and an error callback, and
 * length and describe report on the handler.
 */
package app.http;

import com.koushikdutta.async.http.g_2;
import com.koushikdutta.async.t_2;

import callbacks.ErrorCallback;

public interface RequestHandler<T> {
	int length();
	String describe();
	void handle(g_2 request, t_2 response, ErrorCallback callback);
}
