package org.libopus;

/**
 * Stand-in for the native Opus codec binding (org.libopus, a JNI library that can't be had here).
 * Encoders can be created and destroyed, but there is no codec behind them: encoderEncode returns
 * OPUS_UNIMPLEMENTED, which callers treat as a failed encode.
 */
public final class LibOPUS {

    /** Opus error code for a feature that is not available. */
    public static final int OPUS_UNIMPLEMENTED = -5;

    private LibOPUS() {
    }

    public static OpusEncoder encoderCreateVoip(int sampleRate, int channels) {
        return new OpusEncoder(sampleRate, channels);
    }

    /**
     * @return the number of bytes written to out, or a negative Opus error code
     */
    public static int encoderEncode(OpusEncoder encoder, byte[] pcm, int frameSamples, byte[] out) {
        return OPUS_UNIMPLEMENTED;
    }

    public static void encoderDestroy(OpusEncoder encoder) {
    }
}
