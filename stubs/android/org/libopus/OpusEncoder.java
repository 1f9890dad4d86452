package org.libopus;

/**
 * Stand-in for the native Opus library's encoder handle (org.libopus, a JNI codec that can't be
 * had here): holds the settings it was created with.
 */
public final class OpusEncoder {
    final int sampleRate;
    final int channels;

    OpusEncoder(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
