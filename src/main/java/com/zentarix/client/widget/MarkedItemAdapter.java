/*
 * Renders each row as the pair's second value, a text, next to a radio button whose state mirrors
 * the checked positions of the parent ListView.
 */
package com.zentarix.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;

import java.util.List;

import androidx.core.util.Pair;

public class MarkedItemAdapter extends ItemListAdapter<Pair<Integer, String>> {
    private final int verticalPadding;

    public MarkedItemAdapter(Context context, List<Pair<Integer, String>> items) {
        super(context, items);
        // Extra padding placed above the first row and below the last.
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.action_sheet_padding_vertical);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_dialog_item_marked, null);
        }

        Pair<Integer, String> item = getItem(position);


        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(item.second);
        TypefaceHelper.applyRegularFontToView(convertView, R.id.text);

        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
        // The parent must be the ListView itself, since the cast reads its checked state. Rows are
        // rebound when redrawn, so the radio button follows setItemChecked.
        ListView listView = (ListView) parent;
        radioButton.setChecked(listView.isItemChecked(position));

        // Inner rows get zero vertical padding, overwriting whatever a recycled view had. A
        // one-row list gets padding on both sides.
        int top = position == 0 ? verticalPadding : 0;
        int bottom = position == getCount() - 1 ? verticalPadding : 0;
        convertView.setPadding(convertView.getPaddingLeft(), top, convertView.getPaddingRight(), bottom);

        return convertView;
    }
}
