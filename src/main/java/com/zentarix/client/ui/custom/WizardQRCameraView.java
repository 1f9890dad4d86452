/*
 * A FrameLayout that inflates a camera illustration with a success indicator, a bubble and a light
 * image, then sets their starting visibility from two XML boolean attributes. Subclasses can swap
 * the layout through getLayout, which initViews calls during construction, before any subclass
 * fields are initialized, so an override must not depend on its own fields. Showing the bubble
 * starts a fade loop on the light that restarts itself each time it ends, and hiding it clears
 * that animation. setLedColor tints both the LED point and its light with one color resource.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.UiHelper;

public class WizardQRCameraView extends FrameLayout {
    private View bubble;
    private View successIndicator;
    private ImageView bubbleLight;

    public WizardQRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

        applyAttributes(context, attrs);
    }

    /**
     * One cycle fades in from 0 to 1100 ms, then fades out from 1100 to 2200 ms because of the
     * start offset, so the view peaks at 1.1 s and is invisible again at 2.2 s.
     */
    private void startBlink(final View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());

        int delay = 1100;
        int fadeDuration = 1100;

        fadeIn.setDuration(fadeDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setStartOffset(delay);
        fadeOut.setDuration(fadeDuration);

        // false lets each child keep its own DecelerateInterpolator instead of sharing one from
        // the set.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the same set again whenever it ends makes the blink loop without using
                // a repeat count.
                view.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        view.startAnimation(animationSet);
    }

    /**
     * Index 1 drives the success indicator and index 0 the bubble; both default to false, so each
     * starts GONE unless XML turns it on.
     */
    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WizardQRCameraView);

        setSuccessIndicatorVisible(a.getBoolean(1, false));
        setBubbleVisible(a.getBoolean(0, false));

        a.recycle();
    }

    public WizardQRCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);

        applyAttributes(context, attrs);
    }

    protected int getLayout() {
        return R.layout.wizard_camera_qr;
    }

    /**
     * Whatever layout getLayout returns must contain all three ids, because every other method
     * uses these cached views without null checks.
     */
    protected void initViews(Context context) {
        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(getLayout(), this, true);

        successIndicator = findViewById(R.id.success_indicator);

        bubble = findViewById(R.id.bubble);
        bubbleLight = (ImageView) findViewById(R.id.bubbleLight);
    }

    public void setBubbleVisible(boolean isVisible) {
        if (isVisible) {
            bubble.setVisibility(VISIBLE);
            startBlink(bubbleLight);
        } else {
            bubble.setVisibility(GONE);
            // Hiding removes the light's animation, and showing again builds and starts a fresh
            // looping set.
            bubbleLight.setAnimation(null);
        }
    }

    /**
     * colorRes is a color resource id; the LED view is looked up on every call rather than cached,
     * and both drawables get the same tint so the point and its glow match.
     */
    public void setLedColor(int colorRes) {
        ImageView led = (ImageView) findViewById(R.id.camera_led_view);
        led.setImageDrawable(UiHelper.getColorFilteredDrawable(getContext(), R.drawable.w_qr_led_point, colorRes));

        Drawable ledLight = UiHelper.getColorFilteredDrawable(getContext(), R.drawable.w_qr_led_light, colorRes);
        bubbleLight.setImageDrawable(ledLight);
    }

    public void setSuccessIndicatorVisible(boolean isVisible) {
        successIndicator.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
