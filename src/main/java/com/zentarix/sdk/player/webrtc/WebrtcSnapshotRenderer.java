/*
 * Renders one submitted video frame offscreen into a Bitmap for callers that asked for a snapshot.
 * initialize() starts a dedicated HandlerThread and creates an EGL context with a dummy pbuffer
 * surface on it. requestSnapshot() queues a callback on that thread, and submitFrame() keeps the
 * frame as the single pending one and posts renderPendingFrame(), which draws it into a texture
 * framebuffer, reads back RGBA pixels and gives each queued callback a Bitmap. The callback list,
 * EGL context and framebuffer are used only on the render thread, while pendingFrame is shared
 * under frameLock and renderHandler under handlerLock. release() must come last: it tears down GL
 * state on the render thread, quits the looper and waits for cleanup before dropping the pending
 * frame.
 */
package com.zentarix.sdk.player.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;

public class WebrtcSnapshotRenderer {

    // Handler of the render thread; null when not initialized or already released.
    private Handler renderHandler;
    /**
     * Created on the render thread by initEgl(); null before that and after releaseResources(),
     * and renderPendingFrame() drops frames while it is null.
     */
    private EglBase eglBase;
    /**
     * Created in initialize() and handed to frameDrawer for every draw; released and nulled on the
     * render thread.
     */
    private RendererCommon.GlDrawer drawer;
    /**
     * Reused for every snapshot and released only in releaseResources().
     */
    private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    /**
     * Rebuilt as a vertical flip each time notifyCallbacks() serves at least one callback.
     */
    private final Matrix transformMatrix = new Matrix();
    /**
     * Created on the first snapshot that has a non-zero size, then resized for each later frame.
     */
    private GlTextureFrameBuffer frameBuffer;
    // Pending frame to render, guarded by frameLock.
    private VideoFrame pendingFrame;
    /**
     * Guards pendingFrame, which submitFrame() and release() write from caller threads and
     * renderPendingFrame() reads on the render thread.
     */
    private final Object frameLock = new Object();
    /**
     * Needs no lock because it is touched only by runnables on the render thread.
     */
    private final ArrayList<FrameCallback> callbacks = new ArrayList<>();

    /**
     * Guards renderHandler so that initialize(), submitFrame(), release() and postToRenderThread()
     * never see a handler that is being set up or torn down.
     */
    private final Object handlerLock = new Object();

    /**
     * Runs on the render thread; the callback waits for the next frame that renderPendingFrame()
     * takes, not for a frame already drawn.
     */
    private void enqueueCallback(FrameCallback callback) {
        callbacks.add(callback);
    }

    /**
     * A null shared context gives a standalone EGL10 context; otherwise the new context shares
     * objects with the given one. The dummy pbuffer exists only so that makeCurrent() can bind the
     * context to the render thread before any GL call.
     */
    private void initEgl(EglBase.Context sharedContext) {
        if (sharedContext == null) {
            WebrtcVideoPlayerFactory.logger().info("EglBase10.create context");
            eglBase = EglBase.createEgl10(EglBase.CONFIG_PLAIN);
        } else {
            WebrtcVideoPlayerFactory.logger().info("EglBase.create shared context");
            eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PLAIN);
        }

        eglBase.createDummyPbufferSurface();
        eglBase.makeCurrent();
    }

    /**
     * Runs on the render thread, put at the front of its queue by release(). Queued callbacks are
     * dropped without being invoked, and the latch is counted down last so that release() resumes
     * only after all GL objects are gone.
     */
    private void releaseResources(CountDownLatch finished) {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        frameDrawer.release();
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        if (eglBase != null) {
            WebrtcVideoPlayerFactory.logger().info("eglBase detach and release.");
            eglBase.detachCurrent();
            eglBase.release();
            eglBase = null;
        }
        callbacks.clear();
        finished.countDown();
    }

    /**
     * Posted normally rather than at the front, so messages that were already queued still run
     * before the thread stops.
     */
    private static void quitLooper(Looper looper) {
        WebrtcVideoPlayerFactory.logger().info("Quitting render thread.");
        looper.quit();
    }

    /**
     * Every callback queued at this moment gets the same frame, and each is removed before it is
     * served so that it fires exactly once. A frame with a zero rotated width or height yields a
     * null bitmap instead.
     */
    private void notifyCallbacks(VideoFrame frame) {
        if (!callbacks.isEmpty()) {

            // Prepare the transform matrix to flip.
            // OpenGL uses a coordinate system where the origin is in the
            // lower left corner, so flip the Y axis.
            transformMatrix.reset();
            // Maps y to 1 - y around the centre, so 0.25 becomes -0.25, then 0.25, then 0.75; the
            // bottom-up rows that glReadPixels returns then land in the bitmap upright.
            transformMatrix.preTranslate(0.5f, 0.5f);
            transformMatrix.preScale(1f, -1f);
            transformMatrix.preTranslate(-0.5f, -0.5f);

            Iterator<FrameCallback> it = callbacks.iterator();

            while (it.hasNext()) {
                FrameCallback callback = it.next();
                it.remove();
                // Rotated dimensions make the bitmap match the displayed orientation.
                final int scaledWidth = frame.getRotatedWidth();
                final int scaledHeight = frame.getRotatedHeight();

                if (scaledWidth == 0 || scaledHeight == 0) {
                    callback.onFrame(null);
                    continue;
                }

                if (frameBuffer == null) {
                    frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                }

                // The texture takes the size of each frame, so frames of different resolutions can
                // share one framebuffer.
                frameBuffer.setSize(scaledWidth, scaledHeight);

                // Bind our framebuffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        frameBuffer.getTextureId(), 0);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // Draw the frame.
                frameDrawer.drawFrame(frame, drawer, transformMatrix, 0, 0, scaledWidth, scaledHeight);

                // Four bytes per RGBA pixel; for example, 1280x720 needs 3,686,400 bytes.
                final int neededBufferSize = scaledWidth * scaledHeight * 4;
                final ByteBuffer buffer = ByteBuffer.allocateDirect(neededBufferSize);

                // Read back the rendered pixels.
                GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
                // Reads from the bound offscreen framebuffer, so the window surface is never
                // involved.
                GLES20.glReadPixels(0, 0, scaledWidth, scaledHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                // Restore normal framebuffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                // Throws if any GL call in this sequence set an error, before a bitmap is built
                // from the pixels.
                GlUtil.checkNoGLES2Error("WebrtcSnapshotRenderer.notifyCallbacks");

                // ARGB_8888 keeps four bytes per pixel, the same layout as the RGBA readback, so
                // the buffer is copied as is.
                Bitmap bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buffer);
                callback.onFrame(bmp);
            }
        }
    }

    /**
     * When the renderer is not initialized or already released, the runnable is dropped, so a
     * snapshot callback posted then never fires.
     */
    private void postToRenderThread(Runnable runnable) {
        synchronized (handlerLock) {
            if (renderHandler != null) {
                renderHandler.post(runnable);
            }
        }
    }

    /**
     * submitFrame() posts once per frame but keeps only the newest, so some of these runs find
     * nothing pending and return.
     */
    private void renderPendingFrame() {
        // Fetch and render |pendingFrame|.
        VideoFrame frame;
        synchronized (frameLock) {
            if (pendingFrame == null) {
                return;
            }
            frame = pendingFrame;
            pendingFrame = null;
        }

        // eglBase is null here only after releaseResources(), which release() puts ahead of render
        // runs that are already queued.
        if (eglBase == null) {
            WebrtcVideoPlayerFactory.logger().info("Dropping frame - No surface");
            frame.release();
            return;
        }

        // Drawing and the callbacks finish before the frame is released below.
        notifyCallbacks(frame);

        // Balances the retain() in submitFrame().
        frame.release();
    }

    /**
     * Called on the render thread, with a null bitmap for a zero-sized frame.
     */
    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    /**
     * Call initialize() first and release() after all interactions.
     */
    public void requestSnapshot(FrameCallback callback) {
        // Has no effect before initialize() or after release().
        postToRenderThread(() -> enqueueCallback(callback));
    }

    /**
     * Throws on a second call without release() in between. invokeAtFrontUninterruptibly blocks
     * until initEgl() has finished, so the context exists before any frame can be posted.
     */
    public void initialize(EglBase.Context sharedContext) {
        synchronized (handlerLock) {
            if (renderHandler != null) {
                throw new IllegalStateException(
                        "WebrtcSnapshotRenderer already initialized");
            }

            WebrtcVideoPlayerFactory.logger().info("Initializing WebrtcSnapshotRenderer");
            drawer = new GlRectDrawer();

            HandlerThread renderThread;
            renderThread = new HandlerThread("WebrtcSnapshotRenderer");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
            // Create EGL context on the newly created render thread
            ThreadUtils.invokeAtFrontUninterruptibly(renderHandler, () -> {
                initEgl(sharedContext);
            });
        }
    }

    // submitFrame() can be called on any thread
    public void submitFrame(VideoFrame frame) {
        // Holding handlerLock keeps release() from clearing renderHandler while a frame is being
        // posted.
        synchronized (handlerLock) {
            if (renderHandler == null) {
                WebrtcVideoPlayerFactory.logger().info("Dropping frame - Not initialized or already released.");
                return;
            }

            synchronized (frameLock) {
                // Check if there is already a |pendingFrame|. If so, the old frame
                // must be released.
                if (pendingFrame != null) {
                    // An older frame that has not yet been rendered is released and replaced, so
                    // only the newest frame is drawn.
                    pendingFrame.release();
                }
                pendingFrame = frame;
                // The retained reference keeps the frame alive after the caller releases its own,
                // until renderPendingFrame() or release() drops it.
                pendingFrame.retain();
                renderHandler.post(() -> renderPendingFrame());
            }
        }
    }

    /**
     * Release all GL resources. This needs to be done manually, otherwise resources may leak.
     * and can be called on any thread
     */
    public void release() {
        WebrtcVideoPlayerFactory.logger().info("Releasing.");
        // Counted down by releaseResources() on the render thread.
        final CountDownLatch eglCleanupBarrier = new CountDownLatch(1);

        synchronized (handlerLock) {
            if (renderHandler == null) {
                WebrtcVideoPlayerFactory.logger().info("Already released");
                return;
            }
            // Release EGL and GL resources on render thread.
            renderHandler.postAtFrontOfQueue(() -> releaseResources(eglCleanupBarrier));
            // Don't accept any more frames or messages to the render thread.
            Looper looper = renderHandler.getLooper();
            // The cleanup posted at the front runs before any queued render run, and those runs
            // then drop their frames because eglBase is null. The quit runs after them.
            renderHandler.post(() -> quitLooper(looper));
            // Once this is null, later submitFrame() and requestSnapshot() calls do nothing.
            renderHandler = null;
        }
        // Make sure the render thread is done before releasing the pending frame.
        ThreadUtils.awaitUninterruptibly(eglCleanupBarrier);

        // A frame that was submitted but never taken by the render thread is released here.
        synchronized (frameLock) {
            if (pendingFrame != null) {
                pendingFrame.release();
                pendingFrame = null;
            }
        }
        WebrtcVideoPlayerFactory.logger().info("Releasing done.");
    }

}
