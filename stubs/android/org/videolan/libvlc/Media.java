package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's media item (see LibVLC): it keeps the address it was made with.
 */
public class Media {
    private final Uri uri;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The flags are ignored here; libVLC's Media turns them into decoder options.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }
}
