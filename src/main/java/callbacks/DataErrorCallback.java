/*
 * Callback contract delivering either an async socket or an error.
 */
package callbacks;

import com.koushikdutta.async.AsyncSocket;

public interface DataErrorCallback extends ErrorCallback {
	void onData(AsyncSocket data);
}
