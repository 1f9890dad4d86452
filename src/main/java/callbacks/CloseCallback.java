package callbacks;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface CloseCallback {
	void handle(DataEmitter emitter, ByteBufferList bb);

	/**
	 * Empties the buffer without reading it, so whatever arrives is thrown away.
	 */
	class Closer implements CloseCallback {

		// Discards the received data by recycling the buffer.
		@Override
		public void handle(DataEmitter emitter, ByteBufferList bb) {
			bb.recycle();
		}
	}
}
