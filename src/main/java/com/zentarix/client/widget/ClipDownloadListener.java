package com.zentarix.client.widget;

/**
 * Listener for clip download requests.
 */
public interface ClipDownloadListener {
    /**
     * @param clipUrl url of a clip.
     */
    void onDownloadClip(String clipUrl, long timestamp);
}
