/*
 * A SettingsLabel whose underline is hidden right after construction. INVISIBLE keeps the space
 * the underline takes, unlike GONE.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.extcam.cameraviewer.R;

public class TopSettingsLabel extends SettingsLabel {

    public TopSettingsLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideUnderline();
    }

    private void hideUnderline() {
        View underline = findViewById(R.id.underline);
        underline.setVisibility(View.INVISIBLE);
    }
}
