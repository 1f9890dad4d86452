/*
 * Base list adapter backed by a List. A null list counts as empty and getItem then returns null.
 * Each row's id is its position, reported as stable. Subclasses supply getView and read rows
 * through getItem.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private List<T> items;

    public ItemListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
