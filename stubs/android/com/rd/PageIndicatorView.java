package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the page indicator view of com.romandanylyk:pageindicatorview, which no registry here serves.
 * The app only finds it in the wizard's attachment-method layout (WizardAttachmentMethodChooseBinding);
 * it is a plain view that draws nothing.
 */
public class PageIndicatorView extends View {
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
