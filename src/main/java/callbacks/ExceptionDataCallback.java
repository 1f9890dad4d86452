/*
 * Callback receiving an exception and an async socket in one call.
 */
package callbacks;

import com.koushikdutta.async.AsyncSocket;

public interface ExceptionDataCallback {
	void onData(Exception e, AsyncSocket data);
}
