package org.videolan.libvlc;

/**
 * Stand-in for the custom libVLC media player (see LibVLC): it keeps the state the app sets and
 * reads (media, volume, playing or not) and reports the state changes to its listener; no picture
 * or sound is decoded, so time stays 0 and a snapshot is never taken.
 */
public class MediaPlayer {

    /**
     * A player event; the type values are libVLC's, 286 being the custom build's fragment event.
     */
    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int PositionChanged = 0x10c;

        public final int type;

        public Event(int type) {
            this.type = type;
        }

        /**
         * This is always 100 here; libVLC's event carries the actual buffering percentage.
         */
        public float getBuffering() {
            return 100f;
        }

        /**
         * This is always 0 here; libVLC's event carries the position as a fraction of the length.
         */
        public float getPositionChanged() {
            return 0f;
        }

        public long getFragmentPosition() {
            return 0;
        }

        public long getFragmentDuration() {
            return 0;
        }

        public float getFragmentSpeed() {
            return 1f;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final IVLCVout vout = new IVLCVout();
    private Media media;
    private EventListener listener;
    private int volume = 100;
    private boolean playing;

    public MediaPlayer(LibVLC libVlc) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs synchronously inside play, pause or stop; libVLC delivers its events
     * later, through a Handler.
     */
    private void post(int type) {
        EventListener current = listener;
        if (current != null) {
            current.onEvent(new Event(type));
        }
    }

    public void play() {
        if (media == null) return;
        playing = true;
        post(Event.Playing);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        post(Event.Paused);
    }

    public void stop() {
        playing = false;
        post(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public long getTime() {
        return 0;
    }

    public void setCrop(int top, int left, int bottom, int right) {
    }

    public void setRotation(int degrees) {
    }

    public boolean takeSnapshot(String path, int width, int height) {
        return false;
    }

    public void release() {
        playing = false;
        listener = null;
        media = null;
    }
}
