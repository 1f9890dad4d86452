/*
 * A LinearLayout that fills itself with the listview_header layout from whichever of its three
 * constructors is used, so it works from code or from XML.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.extcam.cameraviewer.R;

public class ListViewHeader extends LinearLayout {
    public ListViewHeader(Context ctx) {
        super(ctx);
        inflateLayout(ctx);
    }

    public ListViewHeader(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);

        inflateLayout(ctx);
    }

    public ListViewHeader(Context ctx, AttributeSet attributeSet, int styleId) {
        super(ctx, attributeSet, styleId);

        inflateLayout(ctx);
    }

    private void inflateLayout(Context ctx) {
        LayoutInflater infalter = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as a non-null root makes inflate attach the header views directly to this
        // layout.
        infalter.inflate(R.layout.listview_header, this);
    }
}
