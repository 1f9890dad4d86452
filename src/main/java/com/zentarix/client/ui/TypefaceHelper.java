/*
 * Loads the Roboto light, medium and regular font resources through ResourcesCompat. It applies
 * medium or regular to a TextView found by id, either in an activity or inside a given view.
 */
package com.zentarix.client.ui;

import androidx.core.content.res.ResourcesCompat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.extcam.cameraviewer.R;

public class TypefaceHelper {

    /**
     * Every getter reloads the font through this helper; no Typeface is cached here.
     */
    private static Typeface loadFont(Context context, int fontId) {
        return ResourcesCompat.getFont(context, fontId);
    }

    public static Typeface getLightTypeface(Context context) {
        return loadFont(context, R.font.roboto_light);
    }

    public static Typeface getMediumTypeface(Context context) {
        return loadFont(context, R.font.roboto_medium);
    }

    public static Typeface getRegularTypeface(Context context) {
        return loadFont(context, R.font.roboto_regular);
    }

    /**
     * The id must resolve to a TextView. A missing id gives null and a NullPointerException, and
     * any other view type gives a ClassCastException.
     */
    public static void applyMediumFont(Activity activity, int viewId) {
        TextView textView = (TextView) activity.findViewById(viewId);
        Typeface medium = getMediumTypeface(activity);
        textView.setTypeface(medium);
    }

    /**
     * Same as applyMediumFont, but searches the given view's subtree and takes the font from that
     * view's context.
     */
    public static void applyMediumFontToView(View view, int viewId) {
        TextView textView = (TextView) view.findViewById(viewId);
        Typeface medium = getMediumTypeface(view.getContext());
        textView.setTypeface(medium);
    }

    public static void applyRegularFont(Activity activity, int viewId) {
        TextView textView = (TextView) activity.findViewById(viewId);
        Typeface regular = getRegularTypeface(activity);
        textView.setTypeface(regular);
    }

    public static void applyRegularFontToView(View view, int viewId) {
        TextView textView = (TextView) view.findViewById(viewId);
        Typeface regular = getRegularTypeface(view.getContext());
        textView.setTypeface(regular);
    }
}
