/*
 * Keeps one Logger in a static field that the player classes read through logger(). create()
 * throws if a logger is already set and logger() throws if none is set, so create() must run
 * before any player is built. createPlayer() wraps the given layout in a player and registers that
 * layout as its render listener.
 */
package com.zentarix.sdk.player.webrtc;

import android.app.Activity;

import logging.Logger;
import player.VideoPlayer;

public class WebrtcVideoPlayerFactory {

    private static Logger factory;

    private WebrtcVideoPlayerFactory(Logger logger) {
        factory = logger;
    }

    public static Logger logger() {
        if (factory == null) {
            throw new IllegalStateException("WebrtcVideoPlayerFactory is not initialized.");
        }
        return factory;
    }

    public static WebrtcVideoPlayerFactory create(Logger logger) {
        if (factory != null) {
            throw new IllegalStateException("WebrtcVideoPlayerFactory is already initialized; call deinit first.");
        }

        return new WebrtcVideoPlayerFactory(logger);
    }

    public VideoPlayer createPlayer(Activity activity, WebrtcVideoLayout player) {
        WebrtcVideoPlayer pl = new WebrtcVideoPlayer(activity, player);
        pl.setListener(player);
        return pl;
    }

}
