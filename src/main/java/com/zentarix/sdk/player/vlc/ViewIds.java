/*
 * View IDs that VlcVideoLayout and VideoSurface look up inside the inflated video layout.
 */
package com.zentarix.sdk.player.vlc;

import com.extcam.cameraviewer.R;

public final class ViewIds {

    public static final int videoContainerId = R.id.vlc_video_container;
    public static final int surfaceFrameId = R.id.vlcvideo_surface_frame;
    public static final int surfaceViewId = R.id.vlc_surface_view;
    public static final int textureViewId = R.id.vlc_texture_view;
}
