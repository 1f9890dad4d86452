/*
 * Collects stateless helpers for Android UI work: rendering drawables into bitmaps, tinting
 * drawables, picking a text that rotates daily, setting a branded window background by activity
 * class, scaling text shadows and updating a wizard step indicator. The methods share no mutable
 * state; the only static data are a fixed activity-to-drawable-name table and a logger.
 * getDailyConnectText and its English variant index the same string array through getDayIndex, so
 * both show the same position on a given day.
 */
package com.zentarix.client.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.SplashActivity;
import com.zentarix.client.ui.StartController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import locator.ServiceLocator;
import logging.Logger;

public class UiHelper
{
    /**
     * Keys are activity simple class names and values are drawable resource names, looked up at
     * runtime by applySplashBackground; the map cannot be modified after it is created.
     */
    private final static Map<String, String> screenBackgroundNames = Collections.unmodifiableMap(new HashMap<String, String>()
    {
        {
            put(StartController.class.getSimpleName(), "brand_background_splashscreen");
            put(SplashActivity.class.getSimpleName(), "brand_background_splashscreen");
        }
    });
    private static final Logger LOG = ServiceLocator.get(Logger.class);

    public static Bitmap drawableToBitmap(Context context, int resId)
    {
        // Width 0 means the drawable's intrinsic size, and alpha 255 draws it fully opaque.
        return renderDrawable(context, resId, 0, 255);
    }

    public static Bitmap renderDrawable(Context context, @DrawableRes int resId, int width, int alpha)
    {
        Drawable drawable = ContextCompat.getDrawable(context, resId);

        int height;
        if (width == 0)
        {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        else
        {
            // Height keeps the intrinsic aspect ratio: a 200x100 drawable with width 50 gives
            // ratio 2.0 and height 25.
            height = (int)((float)width / ((float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight()));
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        return bitmap;
    }

    /* Text for cloud archive screen rotates once per day, based on current time */
    public static String getDailyConnectText(Context context)
    {
        String[] resource = context.getResources().getStringArray(R.array.cloud_archive_button_connect_texts);
        // Failures such as an empty array are logged, and the method then returns the literal
        // "Unknown".
        try
        {
            int index = getDayIndex(resource.length);
            return index < resource.length ? resource[index] : resource[0];
        }
        catch (Exception e)
        {
            LOG.warn(e);
        }
        return "Unknown";
    }

    public static String getDailyConnectTextInEnglish(Context context)
    {
        // Reads the array through a context set to US English, so the result is the English
        // version of the text getDailyConnectText shows that day; unlike that method, it does not
        // catch errors.
        String[] englishResourse = getStringArrayForLocale(Locale.US, R.array.cloud_archive_button_connect_texts, context);
        int index = getDayIndex(englishResourse.length);
        return index < englishResourse.length ? englishResourse[index] : englishResourse[0];
    }

    private static int getDayIndex(int resourceLength)
    {
        // Counts whole days since the Unix epoch and takes that count modulo the array length; at
        // 3 days (259,200,000 ms) with 3 texts, the index is 0. A zero length makes the modulo
        // throw ArithmeticException.
        return (int)((long)Math.floor(System.currentTimeMillis() / 1_000.0 /* seconds */ / 60 /* minutes */ / 60 /* hours */ / 24 /* days since epoch */)
                % resourceLength);
    }

    private static String[] getStringArrayForLocale(Locale locale, @ArrayRes int id, Context context)
    {
        // The configuration is copied so the caller's context keeps its own locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        final Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources().getStringArray(id);
    }

    public static void applySplashBackground(BaseActivity context)
    {
        // set the screen's branded background image on the window background view
        final View backgroundView = context.findViewById(R.id.window_background);
        if (backgroundView == null)
        {
            return;
        }

        String imageName = screenBackgroundNames.get(context.getClass().getSimpleName());
        if (!TextUtils.isEmpty(imageName))
        {
            Resources resources = context.getResources();
            int splashImageId = resources.getIdentifier(imageName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and in that case the
            // background is left unchanged.
            if (splashImageId != 0)
            {
                ViewCompat.setBackground(backgroundView, resources.getDrawable(splashImageId));
            }
        }
    }

    public static void applyScaledTextShadow(Activity activity, TextView textView)
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final float pixelShadowDx = textView.getShadowDx();
        final float pixelShadowDy = textView.getShadowDy();
        // Treats the shadow offsets already set on the view as dp values and converts them to
        // pixels; with density 2.0, an offset of 3 becomes 6. Radius and colour are kept.
        final int overrideShadowDx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelShadowDx, metrics));
        final int overrideShadowDy = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelShadowDy, metrics));
        textView.setShadowLayer(textView.getShadowRadius(), overrideShadowDx, overrideShadowDy, textView.getShadowColor());
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes)
    {
        if (drawableRes == 0)
        {
            return null;
        }

        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        // A color resource of 0 returns the wrapped drawable untinted, just as a drawable resource
        // of 0 returns null.
        if (colorRes == 0)
        {
            return drawable;
        }

        // MULTIPLY blends the tint with the drawable's own pixels instead of replacing them.
        DrawableCompat.setTintMode(drawable, Mode.MULTIPLY);
        final int color = ContextCompat.getColor(context, colorRes);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable getColorFilteredDrawable(Context context, @DrawableRes int drawableRes, @ColorInt int colorInt)
    {
        if (drawableRes == 0)
        {
            return null;
        }

        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTintMode(drawable, Mode.MULTIPLY);
        DrawableCompat.setTint(drawable, colorInt);
        return drawable;
    }

    public static void updateWizardPaginator(View rootView, int currentStep, int completedUpTo)
    {
        ViewGroup paginatorLayout = rootView.findViewById(R.id.wizard2_paginator_layout);

        // Colours children 0 through currentStep - 1 with the success colour, then hides every
        // child from index completedUpTo on. With 5 children, currentStep 2 and completedUpTo 4,
        // children 0 and 1 get the colour and child 4 is hidden. Children outside both ranges are
        // not reset.
        for (int i = 0; i < paginatorLayout.getChildCount() && i < currentStep; ++i)
        {
            paginatorLayout.getChildAt(i).setBackgroundColor(ContextCompat.getColor(paginatorLayout.getContext(), R.color.success));
        }

        for (int i = completedUpTo; i < paginatorLayout.getChildCount(); ++i)
        {
            paginatorLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
