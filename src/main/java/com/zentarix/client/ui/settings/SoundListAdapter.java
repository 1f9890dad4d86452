/*
 * Adapter for the sound picker list that shows each entry's title and marks the selected index
 * with a tinted check icon. Entries are either String labels or Pair<Uri, String> sounds.
 * getSelectedSound returns the Pair at the selected index, or null when that index holds a String
 * or is out of range. setSelectedPosition redraws the list, and each row hides its bottom divider
 * before a String entry or at the end of the list.
 */
package com.zentarix.client.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.UiHelper;

import java.util.List;

class SoundListAdapter  extends BaseAdapter {
    private class ViewHolder {
        View divider;
        TextView label;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Object> data;
    private final Drawable checkIcon;
    /**
     * Index into data, not a ListView position; it starts at 0 and is not bounds-checked when set.
     */
    private int selectedPosition;

    SoundListAdapter(List<Object> data, NotificationSoundsController context) {
        this.data = data;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkIcon = UiHelper.getTintedDrawable(context, R.drawable.vector_check, R.color.accent);
    }

    public Pair<Uri, String> getSelectedSound() {
        return getItem(selectedPosition) instanceof  Pair
                ? (Pair) getItem(selectedPosition)
                : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; getSelectedSound and the divider
        // check depend on this.
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        final ViewHolder holder;
        View view;

        // New rows get their holder, text size and side padding once, while recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.simple_list_item_with_dividers, null);
            holder.divider = view.findViewById(R.id.divider);
            holder.label = view.findViewById(android.R.id.text1);
            holder.label.setTextSize(18);
            Resources res = context.getResources();
            holder.label.setPadding(res.getDimensionPixelSize(R.dimen.notifications_sound_margin), holder.label.getPaddingTop(),
                    res.getDimensionPixelSize(R.dimen.notifications_sound_margin), holder.label.getPaddingBottom());
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (item instanceof String) {
            holder.label.setText((String) item);
        } else {
            // Any entry that is not a String is treated as a Pair.
            Pair<Uri, String> pair = (Pair<Uri, String>) item;
            holder.label.setText(pair.second);
        }

        // Only the row whose index equals selectedPosition gets the check, and every other row
        // clears it, which matters for recycled views.
        final Drawable icon = (selectedPosition == position) ? checkIcon : null;
        holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

        final Object nextItem = getItem(position + 1);
        // For example, with 3 entries row 2 is last and hides its divider, while row 0 hides it
        // only if entry 1 is a String.
        boolean hideDivider = (position == getCount() - 1)
                || (nextItem == null) || (nextItem instanceof String);

        holder.divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);

        return view;
    }
}
