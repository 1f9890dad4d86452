/*
 * Keeps the latest reported fragment together with the player's position at that moment; both are
 * written and read under the object's lock. positionFor projects any later player position onto
 * archive time from that pair. isIncomplete tests a time against the fragment's span.
 */
package playback;

import player.VideoPlayer;

/**
 * Follows the archive fragments a player reports for one archive stream, and turns the player's
 * own position into archive time. Each new fragment is passed on to the listener.
 */
public class ArchivePositionRequest implements VideoPlayer.PlayerLogListener {

    private final int requestedSpeed;
    private final VideoSurface.VideoSurfaceListener listener;
    private VideoSurface.ArchivePosition fragment;
    /** The player's position when the fragment was reported. */
    private long fragmentPlayerPosition;

    public ArchivePositionRequest(int requestedSpeed, VideoSurface.VideoSurfaceListener listener) {
        this.requestedSpeed = requestedSpeed;
        this.listener = listener;
    }

    @Override
    public void onFragmentChanged(VideoPlayer videoPlayer, long position, long duration, float speed) {
        // The float speed is rounded to an int; for example, 1.5 becomes 2 and 0.4 becomes 0.
        VideoSurface.ArchivePosition current =
                new VideoSurface.ArchivePosition(position, duration, Math.round(speed), requestedSpeed);
        synchronized (this) {
            fragment = current;
            // This is taken under the same lock as the fragment, so positionFor never pairs a new
            // fragment with an old player offset.
            fragmentPlayerPosition = videoPlayer.getPosition();
        }
        // The listener is called after the lock has been released.
        listener.onArchivePosition(current);
    }

    /**
     * Archive time (ms since the epoch) for the player's position, or null before the first
     * fragment.
     */
    public synchronized Long positionFor(long playerPosition) {
        if (fragment == null) {
            return null;
        }
        // Elapsed player time is scaled by the server speed. Example: a fragment time of
        // 1,000,000, a player position of 5,000 when it was reported and 7,000 now, at speed 4,
        // give 1,008,000.
        return fragment.getTime() + (playerPosition - fragmentPlayerPosition) * fragment.getActualSpeed();
    }

    /** True when time falls inside the current fragment, i.e. the stream ended before the fragment did. */
    public synchronized boolean isIncomplete(long time) {
        // Example: a fragment time of 1000 and a duration of 500 give true for 1000 through 1499
        // and false from 1500 on.
        return fragment != null && time >= fragment.getTime()
                && time < fragment.getTime() + fragment.getDuration();
    }
}
