/*
 * Opens one WebSocket for a camera's live preview, turns each incoming message into a Bitmap and
 * hands it to the listener. The constructor starts connecting at once and returns before the
 * socket exists. On success the socket is stored in response and the connection registers itself
 * with the manager, which later closes it through that field. When the socket closes, the manager
 * drops the camera's entry. Each frame is nested protobuf: a Payload whose inner value parses as a
 * ProtoMessage, whose payload bytes are the image.
 */
package live.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zentarix.sdk.network.data.error.ExceptionError;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;

import app.proto.Payload;
import camera.CameraId;
import logging.Logger;
import proto.ProtoMessage;

class LivePreviewConnection {
    private final LivePreviewManager manager;
    private final CameraId cameraId;
    private final LivePreviewListener listener;
    private final Logger logger;
    /**
     * Null until the connect callback succeeds; LivePreviewManager.closeConnection reads this
     * field and skips the close while it is still null.
     */
    WebSocket response;

    LivePreviewConnection(LivePreviewManager manager, CameraId cameraId, String url, LivePreviewListener listener, Logger logger) {
        this.manager = manager;
        this.cameraId = cameraId;
        this.listener = listener;
        this.logger = logger;

        connect(url);
    }

    private void connect(final String url) {
        listener.onOpened(cameraId);
        // The callback runs later, so nothing about the socket or registration is available when
        // the constructor returns.
        AsyncHttpClient.getDefaultInstance().websocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, WebSocket webSocket) {
                if (e != null) {
                    listener.onError(cameraId, new ExceptionError(e));
                } else {
                    listener.onClosed(cameraId);
                    webSocket.setDataCallback(new DataCallback() {
                        @Override
                        public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList bb) {
                            byte[] data = bb.getAllByteArray();
                            bb.recycle();
                            Bitmap bitmap = decodeFrame(data);

                            // The bitmap is null when protobuf parsing failed or BitmapFactory
                            // could not decode the bytes, and it is passed to the listener as is.
                            listener.onFrame(cameraId, bitmap);
                        }
                    });

                    webSocket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception e) {
                            manager.removeConnection(cameraId);
                        }
                    });

                    response = webSocket;
                    // Set response first so the manager can close this socket as soon as it holds
                    // the entry; any older entry for the same camera is closed inside
                    // registerConnection.
                    manager.registerConnection(cameraId, LivePreviewConnection.this);
                }
            }
        });
    }

    /**
     * Returns null on a protobuf parse error, which is logged, and also when the inner bytes are
     * not an image BitmapFactory can decode.
     */
    private Bitmap decodeFrame(byte[] data) {
        Bitmap bitmap = null;
        try {
            Payload payload = Payload.parseFrom(data);
            ProtoMessage message = ProtoMessage.parseFrom(payload.getPayload().getValue());

            byte[] b = message.getPayload().toByteArray();
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

        } catch (InvalidProtocolBufferException e) {
            logger.error(e);
        }
        return bitmap;
    }
}
