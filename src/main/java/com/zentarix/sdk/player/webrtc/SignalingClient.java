/*
 * Exchanges WebRTC signaling as JSON messages over a WebSocket, driven from a dedicated handler
 * thread that the WebSocket client also receives. Offers, remote candidates, errors and socket
 * closure are passed to the listener, which replies through sendAnswer and sendIceCandidate.
 * connect, disconnect, the sends and error notifications are posted to the handler, so they run in
 * posting order. An offer moves the state to CONNECTED and starts a periodic ping, and an answer
 * can be sent only in that state.
 */
package com.zentarix.sdk.player.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signaling client for the WebRTC protocol.
 */
public class SignalingClient implements WebSocketClient.WebSocketListener {
    /**
     * ERROR is entered on the first reported error and blocks repeat notifications until connect
     * or disconnect changes the state.
     */
    private enum ConnectionState {NEW, CONNECTING, CONNECTED, CLOSED, ERROR}

    private final Handler handler;
    private WebSocketClient webSocket;
    private SignalingListener listener;
    private ConnectionState state = ConnectionState.NEW;
    private Timer pingTimer;

    /**
     * Singaling client listener interface.
     */
    public interface SignalingListener {
        void onSignalingError(String error);
        void onRemoteHangup();
        void onRemoteSessionDescription(SessionDescription sdp);
        void onRemoteIceCandidate(IceCandidate candidate);
    }

    /**
     * Each instance starts its own HandlerThread; destroy is what quits it.
     */
    public SignalingClient(SignalingListener listener) {
        WebrtcVideoPlayerFactory.logger().debug("ZentarixRtcSignalingClient ctor; thread = " + threadInfo());
        this.listener = listener;
        HandlerThread thread = new HandlerThread("ZentarixRtcSignalingClient");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public static String threadInfo() {
        Thread thread = Thread.currentThread();
        long id = thread.getId();
        return thread.getName() + ":(id)" + id + ":(priority)" + (long) thread.getPriority() + ":(group)"
                + thread.getThreadGroup().getName();
    }

    /**
     * Wraps JSONException in an unchecked exception so the message builders need no try blocks.
     */
    private static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs at once, but notifies the listener on the handler thread, and only on the transition
     * into ERROR.
     */
    private void reportError(final String message) {
        WebrtcVideoPlayerFactory.logger().error(message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.ERROR) {
                    state = ConnectionState.ERROR;
                    listener.onSignalingError(message);
                }
            }
        });
    }

    private void sendPing() {
        WebrtcVideoPlayerFactory.logger().debug("Send ping");
        JSONObject json = new JSONObject();
        putJson(json, "zentarix", "ping");
        webSocket.send(json.toString());
    }

    /**
     * Replaces any running timer; each tick posts to the handler and sends only while CONNECTED,
     * so ticks after a disconnect do nothing.
     */
    private void startPingTimer() {
        if (pingTimer != null) {
            stopPingTimer();
        }

        pingTimer = new Timer("ZentarixRtcSignalingClient.PingTimer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == ConnectionState.CONNECTED) {
                            sendPing();
                        }
                    }
                });
            }
        };
        // No initial delay, then one tick every 30000 ms.
        pingTimer.schedule(task, 0, 30000);
    }

    private void stopPingTimer() {
        if (pingTimer == null) {
            return;
        }

        pingTimer.cancel();
        pingTimer = null;
    }

    /**
     * Messages are ignored unless the socket reports CONNECTED; otherwise they are dispatched on
     * the message type field to offer, trickle or pong handling.
     */
    @Override
    public void onWebSocketMessage(String messageText) {
        WebSocketClient.WebSocketState wsState = webSocket.getState();
        if (wsState != WebSocketClient.WebSocketState.CONNECTED) {
            WebrtcVideoPlayerFactory.logger().error("Got WebSocket message in non registered state.");
        } else {
            try {
                JSONObject json = new JSONObject(messageText);
                // getString throws JSONException when the "zentarix" key is missing; the catch
                // below reports that as a parse error.
                String type = json.getString("zentarix");

                if (type.equals("jsep")) {
                    JSONObject description = json.getJSONObject("jsep");
                    // optString gives an empty string when the type is absent, which falls into
                    // the error branch.
                    String sessionType = description.optString("type");
                    SessionDescription sdp;
                    if (sessionType.equals("offer")) {
                        sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sessionType),
                                description.getString("sdp"));
                        WebrtcVideoPlayerFactory.logger().info("Got session description from websocket");
                        // The state is set before the listener runs, so the answer it later posts
                        // passes the CONNECTED check in sendAnswer.
                        state = ConnectionState.CONNECTED;
                        listener.onRemoteSessionDescription(sdp);
                        // Each offer restarts the ping timer, replacing the previous one.
                        startPingTimer();
                    } else {
                        reportError("Unexpected WebSocket message: " + messageText);
                    }

                } else if (type.equals("trickle")) {
                    // A missing sdpMid, sdpMLineIndex or candidate field throws and is reported as
                    // a parse error.
                    IceCandidate candidate = parseIceCandidate(json);
                    listener.onRemoteIceCandidate(candidate);
                } else if (type.equals("pong")) {
                    WebrtcVideoPlayerFactory.logger().debug("Got pong");
                } else {
                    reportError("Unexpected WebSocket message: " + messageText);
                }
            } catch (JSONException e) {
                reportError("WebSocket message JSON parsing error: " + e.toString());
            }

        }
    }

    /**
     * Every socket close is passed on as a remote hangup, whatever caused it.
     */
    @Override
    public void onWebSocketClose() {
        listener.onRemoteHangup();
    }

    @Override
    public void onWebSocketError(String message) {
        reportError("WebSocket error: " + message);
    }

    public void destroy() {
        disconnect();
        // Let the already posted disconnect run before the thread stops.
        handler.getLooper().quitSafely();
    }

    public void connect(final String roomId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored while CONNECTED or CONNECTING; from NEW, CLOSED or ERROR a new socket is
                // created.
                if (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING) {
                    WebrtcVideoPlayerFactory.logger().debug("Connect to room");
                    state = ConnectionState.CONNECTING;
                    webSocket = new WebSocketClient(handler, SignalingClient.this);
                    webSocket.connect(roomId);
                } else {
                    WebrtcVideoPlayerFactory.logger().warn("Trying to connect when state is already " + state);
                }
            }
        });
    }

    public void disconnect() {
        // The check and the transition to CLOSED both run in the posted task on the handler
        // thread, after any connect posted before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Repeated disconnects do nothing once CLOSED; the ping timer is stopped before
                // the socket closes.
                if (state != ConnectionState.CLOSED) {
                    WebrtcVideoPlayerFactory.logger().debug("Disconnect. Room state: " + state);
                    state = ConnectionState.CLOSED;
                    stopPingTimer();
                    if (webSocket != null) {
                        webSocket.disconnect(true);
                    }
                }
            }
        });
    }

    /**
     * An answer outside CONNECTED is reported as an error and not sent; otherwise the SDP goes out
     * wrapped in a jsep object of type answer.
     */
    public void sendAnswer(final SessionDescription sdp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending answer SDP in non connected state.");
                    return;
                }

                JSONObject json = new JSONObject();
                putJson(json, "zentarix", "jsep");
                JSONObject jsep = new JSONObject();
                putJson(jsep, "type", "answer");
                putJson(jsep, "sdp", sdp.description);
                putJson(json, "jsep", jsep);
                webSocket.send(json.toString());
            }
        });
    }

    /**
     * No state check, unlike sendAnswer; each candidate is sent in a trickle message.
     */
    public void sendIceCandidate(final IceCandidate candidate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                putJson(json, "zentarix", "trickle");
                JSONObject candidateJson = new JSONObject();
                putJson(candidateJson, "candidate", candidate.sdp);
                putJson(candidateJson, "sdpMid", candidate.sdpMid);
                putJson(candidateJson, "sdpMLineIndex", candidate.sdpMLineIndex);
                putJson(json, "candidate", candidateJson);
                webSocket.send(json.toString());
            }
        });
    }

    /**
     * Expects a nested candidate object carrying sdpMid, sdpMLineIndex and the candidate line.
     */
    IceCandidate parseIceCandidate(JSONObject jsonObject) throws JSONException {
        JSONObject candidate = jsonObject.getJSONObject("candidate");
        return new IceCandidate(candidate.getString("sdpMid"),
                candidate.getInt("sdpMLineIndex"),
                candidate.getString("candidate"));
    }
}
