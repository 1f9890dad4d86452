/*
 * Implements VideoPlayer on top of a libVLC MediaPlayer created from the shared LibVLC held by
 * VlcPlayerSdk. load stops any current media, installs the new one with hardware decoding off,
 * registers the event listener and starts playback. play, pause and stop do nothing until load has
 * set started. Player events go to the registered listeners while holding the listener object's
 * own monitor, which the setters also lock. A partial wake lock is taken on Playing and dropped on
 * Paused or EndReached. After dispose, the playback and query methods return early or give a
 * neutral value.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import player.VideoPlayer;
import player.VideoPlayer.BufferingListener;
import player.VideoPlayer.CompleteListener;
import player.VideoPlayer.ErrorListener;
import player.VideoPlayer.PlayerLogListener;
import player.VideoPlayer.StatsListener;

@SuppressWarnings("WeakerAccess")
class VlcPlayerController implements VideoPlayer {
	private final VlcPlayerSdk factory;
	private final MediaPlayer mediaPlayer;
	private final PowerManager.WakeLock wakeLock;

	/**
	 * Receives PositionChanged events through StatsListener.onPositionChanged.
	 */
	private StatsListener positionListener;
	private ErrorListener errorListener;
	private BufferingListener bufferingListener;
	private CompleteListener endReachedListener;
	/**
	 * Receives the fragment position, duration and speed from the fragment-changed event.
	 */
	private PlayerLogListener fragmentListener;

	/**
	 * Set by load and cleared by stop; isReady uses it to decide whether play, pause and stop act.
	 */
	private boolean started;

	/**
	 * Cleared only by dispose, which also releases mediaPlayer; once false, the guarded methods
	 * skip the released player and events are dropped.
	 */
	private boolean active = true;

	// player event listener, also used as the lock for the listener fields
	private final MediaPlayer.EventListener eventLock = new MediaPlayer.EventListener() {
		// Each listener is read and called inside synchronized(eventLock), so a setter running at
		// the same time cannot swap it between the null check and the call.
		@Override
		public void onEvent(MediaPlayer.Event event) {
			if (!active) {return;}
			switch (event.type) {
				case MediaPlayer.Event.Buffering:
					synchronized (eventLock) {
						if (bufferingListener != null) {
							bufferingListener.onBuffering(VlcPlayerController.this, event.getBuffering());
						}
					}
					break;

				case MediaPlayer.Event.Playing:
					if (wakeLock != null && !wakeLock.isHeld()) {
						// The timeout is 100 ms, so the lock also lapses by itself if no Paused or
						// EndReached event releases it.
						wakeLock.acquire(100);
					}
					break;
				case MediaPlayer.Event.Paused:
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					break;
				case MediaPlayer.Event.Stopped:
					break;
				case MediaPlayer.Event.EndReached:
					if (wakeLock.isHeld()) {wakeLock.release();}

					synchronized (eventLock) {
						if (endReachedListener != null) {
							endReachedListener.onComplete(VlcPlayerController.this);
						}
					}
					break;

				case MediaPlayer.Event.PositionChanged:
					synchronized (eventLock) {
						if (positionListener != null) {
							positionListener.onPositionChanged(VlcPlayerController.this, event.getPositionChanged());
						}
					}
					break;
				case MediaPlayer.Event.EncounteredError:
					synchronized (eventLock) {
						if (errorListener != null) {
							errorListener.onError(VlcPlayerController.this);
						}
					}
					break;
				case 286: // fragment changed
					synchronized (eventLock) {
						if (fragmentListener != null) {
							fragmentListener.onFragmentChanged(VlcPlayerController.this, event.getFragmentPosition(), event.getFragmentDuration(), event.getFragmentSpeed());
						}
					}
					break;
			}
		}
	};

	VlcPlayerController(VlcPlayerSdk factory, Context context) {
		this.factory = factory;
		this.mediaPlayer = new MediaPlayer(factory.libVlc);
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The wake lock is null when no PowerManager is returned; the Playing case checks for
		// that.
		this.wakeLock = pm != null ? pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "videoapp:vlcVideoPlayer") : null;
	}

	@Override
	public void setEndReachedListener(CompleteListener listener) {
		synchronized (eventLock) {
			this.endReachedListener = listener;
		}
	}

	@Override
	public int getVolume() {
		if (!active) {return 0;}
		return this.mediaPlayer.getVolume();
	}

	@Override
	public void dispose() {
		// A second call returns at once. Listeners stay registered, but onEvent ignores everything
		// once active is false.
		if (!active) {return;}
		active = false;
		mediaPlayer.release();
	}

	@Override
	public void setCrop(int top, int left, int bottom, int right) {
		if (!active) {return;}
		mediaPlayer.setCrop(top, left, bottom, right);
	}

	@Override
	public void setVolume(int value) {
		if (!active) {return;}
		// The check runs only while active, so for example 101 or -1 throws, but not after
		// dispose.
		if (value < 0 || value > 100) {
			throw new IndexOutOfBoundsException("Volume is not in 0..100% range");
		}

		mediaPlayer.setVolume(value);
	}

	@Override
	public long getPosition() {
		if (!active) {return 0;}
		return this.mediaPlayer.getTime();
	}

	@Override
	public void setStatsListener(StatsListener listener) {
		synchronized (eventLock) {
			this.positionListener = listener;
		}
	}

	@Override
	public boolean isPlaying() {
		return active && mediaPlayer.isPlaying();

	}

	@Override
	public void setRotation(int degrees) {
		if (active) {
			mediaPlayer.setRotation(degrees);
		}
	}

	@Override
	public boolean takeSnapshot(String path, int width, int height) {
		if (!active) {return false;}
		return mediaPlayer.takeSnapshot(path, width, height);
	}

	@Override
	public void setBufferingListener(BufferingListener listener) {
		synchronized (eventLock) {
			this.bufferingListener = listener;
		}
	}

	@Override
	public void load(String url) {
		// Events only start flowing after the first load, because that is where the event listener
		// is registered.
		if (!active) {return;}
		Uri uri = Uri.parse(url);
		// The first load does not stop anything, because started is still false and stop returns
		// early.
		stop();
		final Media media = new Media(factory.libVlc, uri);
		media.setHWDecoderEnabled(false, false);
		this.mediaPlayer.setMedia(media);
		// The local Media reference is released once it has been handed to the player.
		media.release();

		// Must be set before play(), which returns early unless isReady is true.
		started = true;
		this.mediaPlayer.setEventListener(eventLock);
		// Volume is reset to 100 on every load, overriding any earlier setVolume.
		this.mediaPlayer.setVolume(100);
		play();
	}

	@Override
	public void setFragmentListener(PlayerLogListener fragmentListener) {
		synchronized (eventLock) {
			this.fragmentListener = fragmentListener;
		}
	}

	@Override
	public void setErrorListener(ErrorListener listener) {
		synchronized (eventLock) {
			this.errorListener = listener;
		}
	}

	@Override
	public void pause() {
		if (!active) {return;}
		if (!isReady()) {
			return;
		}
		this.mediaPlayer.pause();
	}

	@Override
	public void play() {
		if (!active) {return;}
		if (!isReady()) {
			return;
		}

		this.mediaPlayer.play();
	}

	public boolean isReady() {
		return active && started;
	}

	@Override
	public void stop() {
		if (!active) {return;}
		if (!isReady()) {
			return;
		}

		// Clearing started means later play or pause calls do nothing until load runs again.
		started = false;
		this.mediaPlayer.pause();
		this.mediaPlayer.stop();
	}

	/**
	 * VlcPlayerSdk.createPlayer uses this to give the same MediaPlayer to the VlcVideoLayout.
	 */
	MediaPlayer getMediaPlayer() { return mediaPlayer; }
}
