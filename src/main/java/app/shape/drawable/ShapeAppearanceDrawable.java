/*
 * Draws a MaterialShapeDrawable only while the drawable's state set calls for it, and passes
 * bounds, alpha, color filter, tint and shape model straight to that shape. The shape and the draw
 * flag live together in a ShapeDrawableState, which also serves as the ConstantState. Both mutate
 * and newDrawable give a drawable its own copy of the shape instead of sharing one. Drawing stays
 * off until onStateChange first enables it.
 */
package app.shape.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.TintAwareDrawable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

public class ShapeAppearanceDrawable extends Drawable implements Shapeable, TintAwareDrawable {
    private ShapeDrawableState state;

    @Override
    public ShapeAppearanceDrawable mutate() {
        // Each call builds a fresh state whose shape comes from the old shape's ConstantState and
        // is then mutated, so later tint or shape changes here no longer reach other drawables
        // that hold the old state; the bounds are copied because draw relies on the shape's own
        // bounds.
        state = new ShapeDrawableState(state);
        state.shape.setBounds(getBounds());
        return this;
    }

    public ShapeAppearanceDrawable(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        this(new ShapeDrawableState(new MaterialShapeDrawable(shapeAppearanceModel)));
    }

    private ShapeAppearanceDrawable(@NonNull ShapeDrawableState drawableState) {
        this.state = drawableState;
    }

    @Override
    public boolean isStateful() {
        // Always true so the framework passes state sets to onStateChange, the only place where
        // stateEnabled is turned on.
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (state.stateEnabled) {
            state.shape.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return state.shape.getOpacity();
    }

    @NonNull
    @Override
    public Drawable.ConstantState getConstantState() {
        return state;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        state.shape.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The result is true if the superclass, the shape or a change of the draw flag reports a
        // change, which tells the caller the appearance needs redrawing.
        boolean stateChanged = super.onStateChange(stateSet);
        stateChanged |= state.shape.setState(stateSet);

        // the shape is only drawn for state sets that call for it
        final boolean shouldDraw = StateSets.shouldDraw(stateSet);
        if (state.stateEnabled != shouldDraw) {
            state.stateEnabled = shouldDraw;
            stateChanged = true;
        }
        return stateChanged;
    }

    @Override
    public void setAlpha(int alpha) {
        state.shape.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        state.shape.setColorFilter(colorFilter);
    }

    @Override
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        state.shape.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @Override
    public void setTint(int tintColor) {
        state.shape.setTint(tintColor);
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        state.shape.setTintList(tint);
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        state.shape.setTintMode(tintMode);
    }

    static final class ShapeDrawableState extends ConstantState {

        @NonNull
        MaterialShapeDrawable shape;
        boolean stateEnabled;

        public ShapeDrawableState(@NonNull MaterialShapeDrawable shape) {
            this.shape = shape;
            // Starts false, so a new drawable draws nothing until a state set enables it.
            stateEnabled = false;
        }

        public ShapeDrawableState(@NonNull ShapeDrawableState orig) {
            shape = (MaterialShapeDrawable) orig.shape.getConstantState().newDrawable().mutate();
            stateEnabled = orig.stateEnabled;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @NonNull
        @Override
        public ShapeAppearanceDrawable newDrawable() {
            // Copies this state instead of sharing it, so each drawable made here owns its own
            // mutated shape.
            return new ShapeAppearanceDrawable(new ShapeDrawableState(this));
        }

    }

}
