package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the MultiStateToggleButton widget (org.honorato.multistatetogglebutton, not served
 * by the registry): a row whose child views are the states. Tapping child i selects it, and value
 * is the index of the selected child (-1 when none is).
 */
public class MultiStateToggleButton extends ToggleButton {

    private int value = -1;

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> setValue(indexOfChild(v)));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int position) {
        value = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null) {
            listener.onValueChanged(position);
        }
    }
}
