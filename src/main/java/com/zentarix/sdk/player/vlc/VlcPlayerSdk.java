/*
 * Builds one LibVLC instance from the caller's options, or from defaultOptions when none are
 * given, and creates controllers that share it. createPlayer also records the calling context's
 * class as owner and gives the new MediaPlayer to the supplied VlcVideoLayout. isOwner, setOwner
 * and releaseOwner read or replace that class under one monitor.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.videolan.libvlc.LibVLC;

import player.VideoPlayer;

/**
 * Holds the shared LibVLC instance and remembers which context class owns the player.
 */

public class VlcPlayerSdk {

	final LibVLC libVlc;
	private final AtomicReference<Class> ownerClass = new AtomicReference<>();

	/**
	 * A null options list falls back to defaultOptions; the list is copied into an ArrayList
	 * before LibVLC receives it.
	 */
	VlcPlayerSdk(Context context, List<String> options) {
		if (options == null) {
			options = defaultOptions(context);
		}

		final ArrayList<String> args = new ArrayList<>(options);
		libVlc = new LibVLC(context, args);
	}


	@SuppressWarnings("SameParameterValue")
	public static List<String> defaultOptions(Context context) {
		List<String> options = new ArrayList<>();
		options.add("--aout=opensles");
		options.add("--audio-time-stretch"); // (bool) enable time stretching audio
		options.add("--access=https");
		options.add("--no-stats");
		options.add("--demux=ffmpeg");
		options.add("--ffmpeg-probesize=1000");

		options.add("--rtsp-tcp");    // force RTSP over TCP

		options.add("--vout=android-display");

		// verbose logging for debuggable builds
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			options.add("-vvv");
		}
		return options;
	}

	public VideoPlayer createPlayer(Context context, VlcVideoLayout videoLayout) {
		// The owner is set and the player built under one lock, so isOwner cannot observe the new
		// owner halfway through.
		synchronized (ownerClass) {
			ownerClass.set(context.getClass());
			final VlcPlayerController videoPlayer = new VlcPlayerController(this, context);
			videoLayout.setPlayer(videoPlayer.getMediaPlayer());
			return videoPlayer;
		}
	}

	public boolean isOwner(Context context) {
		synchronized (ownerClass) {
			// Compares classes, not instances, so any context of the same class counts as owner.
			return ownerClass.get() == context.getClass();
		}
	}

	public void setOwner(Context context) {
		synchronized (ownerClass) {
			ownerClass.set(context.getClass());
		}
	}

	public boolean releaseOwner(Context context) {
		synchronized (ownerClass) {
			// isOwner re-enters the same monitor, which Java allows, so the check and the clearing
			// happen as one step.
			final boolean result = isOwner(context);
			if (result) {
				ownerClass.set(null);
			}
			return result;
		}
	}

}
