/*
 * Animatable property storing a ViewGroup's alpha in a view tag and pushing it to every current
 * child.
 */
package ui.animation;

import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float alpha = (Float) object.getTag(z3.f_2.N);
        // Reports 1.0 when no alpha has been set on the group.
        return alpha == null ? Float.valueOf(1.0f) : alpha;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        object.setTag(z3.f_2.N, value);
        int count = object.getChildCount();
        // Only children present now are updated; children added later keep their own alpha.
        for (int i = 0; i < count; i++) {
            object.getChildAt(i).setAlpha(value.floatValue());
        }
    }
}
