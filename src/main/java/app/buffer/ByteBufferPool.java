/*
 * Hands out ByteBuffers from ByteBufferList.obtain, sized from the hint that setSizeHint records
 * and obtainBuffer reuses.
 */
package app.buffer;

import com.koushikdutta.async.ByteBufferList;

import java.nio.ByteBuffer;

public class ByteBufferPool {
	int currentSize = 0x0000;
	int minSize = 4096;
	final int maxSize = ByteBufferList.MAX_ITEM_SIZE;
	
	public ByteBuffer obtainBuffer() {
		return allocateBuffer(currentSize);
	}
	
	// The requested size is clamped between minSize and maxSize.
	public ByteBuffer allocateBuffer(int hint) {
		return ByteBufferList.obtain(Math.min(Math.max(hint, minSize), maxSize));
	}

	public int getMinSize() {
		return minSize;
	}

	public ByteBufferPool setMinSize(int minSize) {
		this.minSize = Math.max(0, minSize);
		return this;
	}

	public void setSizeHint(long size) {
		// A hint of 3000 stores 6000, which obtainBuffer then clamps; before any hint, it yields
		// minSize.
		currentSize = (int) size * 2;
	}

	
}
