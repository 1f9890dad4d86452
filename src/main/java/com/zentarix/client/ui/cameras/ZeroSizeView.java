/*
 * A view that shrinks itself to zero width and height when it is attached to a window, by setting
 * its layout params to zero and requesting a new layout.
 */
package com.zentarix.client.ui.cameras;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

final class ZeroSizeView extends View {

    public ZeroSizeView(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();

        layoutParams.width = 0;
        layoutParams.height = 0;

        requestLayout();
        invalidate();
    }
}
