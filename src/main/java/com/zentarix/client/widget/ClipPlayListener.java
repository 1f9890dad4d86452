/*
 * Callback that receives a clip URL and its timestamp to play.
 */
package com.zentarix.client.widget;

public interface ClipPlayListener {
    void onPlayClip(String clipUrl, long timestamp);
}
