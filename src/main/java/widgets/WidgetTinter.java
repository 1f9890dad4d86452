/*
 * Applies one accent color to checkboxes, radio buttons, edit texts and progress bars. Each public
 * method builds a color state list or a color filter from that color. On API 21 and above it uses
 * the widget's tint API. On older versions it falls back to a tinted drawable or a PorterDuff
 * filter. Unchecked, idle and disabled states take a color resolved through
 * ColorResolver.resolveColor with g_2.d.
 */
package widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.g_2;
import com.afollestad.materialdialogs.j_2;

import java.lang.reflect.Field;

import colors.ColorResolver;

public class WidgetTinter {
    /**
     * ColorStateList uses the first spec that matches. Disabled widgets get the resolved color,
     * and enabled widgets that are neither pressed nor focused get it too. The empty last spec
     * gives the accent color to the rest, so an enabled, focused field fails the first two specs
     * and gets color.
     */
    private static ColorStateList buildTintList(Context context, int color) {
        int[][] state = new int[3][];
        int[] colors = new int[3];
        state[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = ColorResolver.resolveColor(context, g_2.d);
        state[1] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        colors[1] = ColorResolver.resolveColor(context, g_2.d);
        state[2] = new int[0];
        colors[2] = color;
        return new ColorStateList(state, colors);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void tintCursor(EditText editText, int color) {
        // Reaches TextView's private cursor fields through reflection and replaces the editor's
        // cursor drawables with two SRC_IN-tinted instances of the cursor resource. If a field is
        // absent or cannot be read, the exception is printed and the cursor is left as it was,
        // because nothing is written until the last step.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    public static void tintCheckBox(CheckBox cb, int color) {
        // Unchecked boxes take the resolved color, and checked boxes take the given color.
        final ColorStateList sl = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}},
            new int[]{ColorResolver.resolveColor(cb.getContext(), g_2.d),
                color}
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cb.setButtonTintList(sl);
        } else {
            // Below Lollipop, drawable j_2.a is passed through DrawableCompat.r, tinted with the
            // same list and set as the button image.
            final Drawable d = DrawableCompat.r(
                ContextCompat.getDrawable(cb.getContext(), j_2.a));
            DrawableCompat.setTintList(d, sl);
            cb.setButtonDrawable(d);
        }
    }

    public static void tintEditText(EditText editText, int color) {
        ColorStateList editTextBackgroundTintList = buildTintList(editText.getContext(), color);
        // AppCompatEditText accepts a background tint on any API level. A plain EditText below API
        // 21 keeps its background, although its cursor is still tinted.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(editTextBackgroundTintList);
        } else if (Build.VERSION.SDK_INT >= 21) {
            editText.setBackgroundTintList(editTextBackgroundTintList);
        }
        tintCursor(editText, color);
    }

    public static void tintProgressBar(ProgressBar pb, int color) {
        tintProgressBarSkipIndeterminate(pb, color, false);
    }

    public static void tintProgressBarSkipIndeterminate(
        ProgressBar pb,
        int color,
        boolean skipIndeterminate
    ) {
        // Uses one color for every state.
        ColorStateList tintColor = ColorStateList.valueOf(color);
        if (Build.VERSION.SDK_INT >= 21) {
            pb.setProgressTintList(tintColor);
            pb.setSecondaryProgressTintList(tintColor);
            if (!skipIndeterminate) {
                pb.setIndeterminateTintList(tintColor);
            }
        } else {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            // API 10 and below blend with MULTIPLY instead of SRC_IN.
            if (Build.VERSION.SDK_INT <= 10) {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            // skipIndeterminate leaves the indeterminate drawable untouched, and null drawables
            // are skipped.
            if (!skipIndeterminate && pb.getIndeterminateDrawable() != null) {
                pb.getIndeterminateDrawable().setColorFilter(color, mode);
            }
            if (pb.getProgressDrawable() != null) {
                pb.getProgressDrawable().setColorFilter(color, mode);
            }
        }
    }

    public static void tintRadioButton(RadioButton radioButton, int color) {
        // Same layout as tintCheckBox, with the state attribute written as a raw number: the
        // negated form matches the off state and the plain form matches the on state.
        final ColorStateList sl = new ColorStateList(
            new int[][]{
                new int[]{-16842912},
                new int[]{16842912}},
            new int[]{ColorResolver.resolveColor(radioButton.getContext(), g_2.d),
                color}
        );
        if (Build.VERSION.SDK_INT >= 21) {
            radioButton.setButtonTintList(sl);
        } else {
            final Drawable d = DrawableCompat.r(
                ContextCompat.getDrawable(radioButton.getContext(), j_2.b));
            DrawableCompat.setTintList(d, sl);
            radioButton.setButtonDrawable(d);
        }
    }
}
