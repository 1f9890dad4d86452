/*
 * Adapts menu rows, each a text with an optional tinted icon, into list row views. The rows come
 * from a typed array resource through loadMenuItems, which EventPopupMenu also calls directly.
 * getView places the icon at the start or the end of each row and shows spacers on the first and
 * last rows.
 */
package com.zentarix.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.UiHelper;

import java.util.ArrayList;

import locator.ServiceLocator;
import logging.Logger;
import androidx.core.util.Pair;

public class MenuItemAdapter extends ItemListAdapter<Pair<String, Drawable>> {
    private static final Logger logger = ServiceLocator.get(Logger.class);
    private boolean imageAtStart = true;

    public MenuItemAdapter(Context context, int menuItemsResId, boolean textOnly) {
        this(context, loadMenuItems(context, menuItemsResId, textOnly));
    }

    public MenuItemAdapter(Context context, ArrayList<Pair<String, Drawable>> menuItems) {
        super(context, menuItems);
    }

    /**
     * Two layouts are accepted: with textOnly each entry is a string resource, otherwise entries
     * alternate between text and icon.
     */
    public static ArrayList<Pair<String, Drawable>> loadMenuItems(Context context, int menuItemsResId, boolean textOnly) {
        ArrayList<Pair<String, Drawable>> menuItems = new ArrayList<>();

        TypedArray arr = context.getResources().obtainTypedArray(menuItemsResId);
        if (textOnly) {
            // An empty array is rejected with a RuntimeException.
            if (arr.length() == 0) {
                throw new RuntimeException("Wrong params.");
            }
            for (int i = 0; i < arr.length(); i++) {
                try {
                    String s;
                    Drawable d;
                    // Entries that are not string resources are skipped. An id of -1 makes
                    // getResourceTypeName throw; that is caught and logged, so one bad entry does
                    // not stop the rest.
                    int textId = arr.getResourceId(i, -1);
                    String type = context.getResources().getResourceTypeName(textId);
                    if (textId != -1 && "string".equalsIgnoreCase(type)) {
                        s = arr.getString(i);
                        d = null;
                        menuItems.add(new Pair<String, Drawable>(s, d));
                    }

                } catch (Exception e) {
                    logger.warn("Unknown resource type");
                    logger.warn(e);
                }
            }
        } else {
            // Pairs need an even length of at least 2. For example, 6 entries give 3 rows, while 5
            // entries throw.
            if (arr.length() < 2 || arr.length() % 2 != 0) {
                throw new RuntimeException("Wrong params.");
            }

            for (int i = 0; i < arr.length(); i += 2) {
                String s = arr.getString(i);
                int iconId = arr.getResourceId(i + 1, -1);
                Drawable d = null;

                // An icon entry that is not a resource yields a row with text only.
                if (iconId != -1) {
                    d = UiHelper.getTintedDrawable(context, iconId, R.color.menu_icon_tint_dark);
                }

                menuItems.add(new Pair<String, Drawable>(s, d));
            }
        }

        // Recycled only after all strings and drawables have been read out.
        arr.recycle();

        return menuItems;
    }

    public void setImageAtStart(boolean imageAtStart) {
        this.imageAtStart = imageAtStart;
        // Redraws the rows so the icons move to the chosen side.
        notifyDataSetChanged();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.choose_dialog_item, null);
        }

        Pair<String, Drawable> item = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(item.first);
        TypefaceHelper.applyRegularFontToView(convertView, R.id.text);
        // imageAtStart chooses the start or end slot; the other slot, and a row without icon, stay hidden.
        ImageView otherView = (ImageView) convertView.findViewById(imageAtStart ? R.id.image_end : R.id.image_start);
        otherView.setImageDrawable(null);
        otherView.setVisibility(View.GONE);

        ImageView imageView;
        if (imageAtStart) {
            imageView = (ImageView) convertView.findViewById(R.id.image_start);
        } else {
            imageView = (ImageView) convertView.findViewById(R.id.image_end);
        }

        imageView.setImageDrawable(item.second);
        imageView.setVisibility(item.second != null ? View.VISIBLE : View.GONE);

        // Spacers pad the top and bottom of the list, so a single row shows both.
        convertView.findViewById(R.id.top_spacer).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.bottom_spacer).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
