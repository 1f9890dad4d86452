/*
 * Wraps one OkHttp WebSocket per instance and moves its callbacks, which arrive on OkHttp's
 * threads, onto the given Handler before they reach the listener. A volatile state, written from
 * both sides, gates everything. connect runs only from NEW, send only while CONNECTED, and a
 * message is delivered only if the state is still CONNECTED when its posted task runs.
 * disconnect(true) sets CLOSED first, so the close and failure callbacks that follow see it and
 * stay silent. An instance is single-use, since no path returns the state to NEW.
 */
package com.zentarix.sdk.player.webrtc;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signaling WebSocket: connects to the given URL, sends text messages and reports messages,
 * closing and errors to its listener on the signaling handler's thread.
 */
class WebSocketClient {
    enum WebSocketState {NEW, CONNECTED, CLOSED, ERROR}

    interface WebSocketListener {
        void onWebSocketMessage(String message);
        void onWebSocketClose();
        void onWebSocketError(String message);
    }

    /**
     * One static client for every instance, so all sockets share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler;
    private final WebSocketListener events;
    private WebSocket socket;
    private volatile WebSocketState state = WebSocketState.NEW;

    WebSocketClient(Handler handler, WebSocketListener events) {
        this.handler = handler;
        this.events = events;
    }

    WebSocketState getState() {
        return state;
    }

    void connect(String url) {
        if (state != WebSocketState.NEW) {
            WebrtcVideoPlayerFactory.logger().error("WebSocket is already connected.");
            return;
        }
        WebrtcVideoPlayerFactory.logger().debug("Connecting WebSocket to: " + url);
        socket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                state = WebSocketState.CONNECTED;
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the task runs, not when the message arrived, so messages
                        // queued before disconnect(true) are dropped.
                        if (state == WebSocketState.CONNECTED) {
                            events.onWebSocketMessage(text);
                        }
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                WebrtcVideoPlayerFactory.logger().debug("WebSocket closed: " + code + " " + reason);
                // Read before the state is overwritten: a close started by disconnect(true) finds
                // CLOSED here and produces no onWebSocketClose.
                final boolean wasOpen = state == WebSocketState.CONNECTED;
                state = WebSocketState.CLOSED;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wasOpen) {
                            events.onWebSocketClose();
                        }
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
                final boolean closed = state == WebSocketState.CLOSED;
                state = WebSocketState.ERROR;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            // String.valueOf turns a null message into the text "null".
                            events.onWebSocketError(String.valueOf(t.getMessage()));
                        }
                    }
                });
            }
        });
    }

    void send(String message) {
        if (state != WebSocketState.CONNECTED) {
            WebrtcVideoPlayerFactory.logger().error("WebSocket send in non connected state: " + message);
            return;
        }
        socket.send(message);
    }

    /**
     * Closes the socket; with waitForComplete the listener hears no more events from it.
     */
    void disconnect(boolean waitForComplete) {
        // Nothing to close if connect never created a socket.
        if (socket == null) {
            return;
        }
        // Saved before the state changes, because the choice below must follow the socket's real
        // state. CONNECTED closes with the normal-closure code 1000; any other state (still
        // connecting, closed or failed) cancels.
        WebSocketState previous = state;
        if (waitForComplete) {
            state = WebSocketState.CLOSED;
        }
        if (previous == WebSocketState.CONNECTED) {
            socket.close(1000, null);
        } else {
            socket.cancel();
        }
    }
}
