/*
 * Layout identifiers that VlcVideoLayout inflates, one for each LayoutType, surface or texture.
 */
package com.zentarix.sdk.player.vlc;

import com.extcam.cameraviewer.R;

public final class LayoutIds {

    public static final int surfaceLayoutId = R.layout.view_video_surface;
    public static final int textureLayoutId = R.layout.view_video_texture;
}
