/*
 * Declares the playback controls and the listener slots a player fills. Some listener interfaces
 * carry a second, default method that only calls the required one, so an implementer writes only
 * onBufferingUpdate and onPlayerCompleted. Likewise, setCompleteListener and setLogListener only
 * forward to setEndReachedListener and setFragmentListener.
 */
package player;

/**
 * A video player of the SDK (VLC for streams and archive, WebRTC for live). Listeners are told of
 * buffering, the end of the stream, errors, the position, and (VLC) the archive fragment played.
 */
public interface VideoPlayer {

    interface BufferingListener {
        /**
         * percent is 0..100; 100 means the picture is there.
         */
        void onBufferingUpdate(VideoPlayer videoPlayer, float percent);

        default void onBuffering(VideoPlayer videoPlayer, float percent) {
            onBufferingUpdate(videoPlayer, percent);
        }
    }

    interface CompleteListener {
        void onPlayerCompleted(VideoPlayer videoPlayer);

        default void onComplete(VideoPlayer videoPlayer) {
            onPlayerCompleted(videoPlayer);
        }
    }

    interface ErrorListener {
        void onError(VideoPlayer videoPlayer);
    }

    interface StatsListener {
        void onPositionChanged(VideoPlayer videoPlayer, float percent);
    }

    interface PlayerLogListener {
        /**
         * ArchivePositionRequest implements this. It takes position and duration as the archive
         * fragment's start time and length, and speed as the server's rate given as a float.
         */
        void onFragmentChanged(VideoPlayer videoPlayer, long position, long duration, float speed);
    }

    void load(String url);

    void play();

    void pause();

    void stop();

    void dispose();

    boolean isPlaying();

    int getVolume();

    /**
     * value is 0..100.
     */
    void setVolume(int value);

    /**
     * The time played, in milliseconds.
     */
    long getPosition();

    void setRotation(int degrees);

    void setCrop(int top, int left, int bottom, int right);

    boolean takeSnapshot(String path, int width, int height);

    void setEndReachedListener(CompleteListener listener);

    default void setCompleteListener(CompleteListener listener) {
        setEndReachedListener(listener);
    }

    void setBufferingListener(BufferingListener listener);

    void setErrorListener(ErrorListener listener);

    void setStatsListener(StatsListener listener);

    void setFragmentListener(PlayerLogListener listener);

    default void setLogListener(PlayerLogListener listener) {
        setFragmentListener(listener);
    }
}
