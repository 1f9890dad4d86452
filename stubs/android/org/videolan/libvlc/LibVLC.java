package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for libVLC's engine object. The app was built against a custom libVLC (its MediaPlayer
 * has setCrop, setRotation and takeSnapshot, and IVLCVout is in org.videolan.libvlc), which can't
 * be had, and libVLC's native engine doesn't run here: this keeps the options and plays nothing.
 */
public class LibVLC {
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public List<String> getOptions() {
        return options;
    }

    public void release() {
    }
}
