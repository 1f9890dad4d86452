/*
 * Wraps whichever SurfaceView or TextureView the inflated layout holds for the chosen LayoutType,
 * and binds a libVLC video output to it. The constructor looks the view up by ID and throws if it
 * is missing. setVideoView hands the view to the output, then attachVout attaches at once for a
 * surface or an available texture. Otherwise it parks a TextureListener that attaches when the
 * texture appears. VlcVideoLayout.attachSurface calls them in that order, and release disables any
 * listener still pending.
 */
package com.zentarix.sdk.player.vlc;

import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.videolan.libvlc.IVLCVout;

class VideoSurface {
	private final LayoutType layoutType;
	private SurfaceView surfaceView;
	private TextureView textureView;
	private TextureListener textureListener;

	/**
	 * Only the view for the given layoutType is looked up, so the other field stays null;
	 * attachVout relies on surfaceView being null to know it is in texture mode.
	 */
	VideoSurface(View rootView, LayoutType layoutType) {
		this.layoutType = layoutType;
		if (layoutType == LayoutType.SURFACE) {
			surfaceView = (SurfaceView) rootView.findViewById(ViewIds.surfaceViewId);
			if (surfaceView == null) {
				throw new IllegalArgumentException("unable to find SurfaceView in layout");
			}
		} else if (layoutType == LayoutType.TEXTURE) {
			textureView = (TextureView) rootView.findViewById(ViewIds.textureViewId);
			if (textureView == null) {
				throw new IllegalArgumentException("unable to find TextureView in layout");
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
	void attachVout(IVLCVout vlcVout, VlcVideoLayout layout) {
		if (surfaceView != null) {
			vlcVout.attachViews(layout);
		} else if (textureView.isAvailable()) {
			vlcVout.attachViews(layout);
		} else {
			// attach once the texture becomes available
			if (textureListener != null) {
				textureListener.setEnabled(false);
			}
			textureListener = new TextureListener(vlcVout, layout);
			textureView.setSurfaceTextureListener(textureListener);
		}
	}

	View getView() {
		if (layoutType == LayoutType.SURFACE) {
			return surfaceView;
		} else if (layoutType == LayoutType.TEXTURE) {
			return textureView;
		} else {
			throw new IllegalStateException("cannot find view for layoutType " + layoutType);
		}
	}

	/**
	 * Only silences a pending texture listener; it does not detach the video output.
	 */
	void release() {
		if (textureListener != null) {
			textureListener.setEnabled(false);
		}
	}

	void setVideoView(IVLCVout vlcVout) {
		if (layoutType == LayoutType.SURFACE) {
			vlcVout.setVideoView(surfaceView);
		} else if (layoutType == LayoutType.TEXTURE) {
			vlcVout.setVideoView(textureView);
		}
	}

	private static class TextureListener implements TextureView.SurfaceTextureListener {
		/**
		 * Weak references keep a pending listener from holding the output and layout alive; if
		 * either has been collected, the callback skips attaching.
		 */
		private final WeakReference<IVLCVout> voutRef;
		private final WeakReference<VlcVideoLayout> layoutRef;
		/**
		 * Starts true and is cleared by release or by a newer attachVout; each callback checks it
		 * before doing anything.
		 */
		private final AtomicBoolean enabled = new AtomicBoolean(true);

		public TextureListener(IVLCVout vlcVout, VlcVideoLayout layout) {
			voutRef = new WeakReference<>(vlcVout);
			layoutRef = new WeakReference<>(layout);
		}

		void setEnabled(boolean value) { enabled.set(value); }

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			if (!enabled.get()) {
				return;
			}
			IVLCVout vlcVout = voutRef.get();
			VlcVideoLayout layout = layoutRef.get();
			if (vlcVout != null && layout != null) {
				vlcVout.attachViews(layout);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
		}

		/**
		 * Returning false tells TextureView not to release the SurfaceTexture itself.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	}
}
