/*
 * Keeps the header views in a list and always gives GridView a HeaderAdapter that wraps the
 * caller's adapter. Positions from 0 to headers × columns − 1 are header cells. Each later
 * position maps back to the caller's items by subtracting that count. Setting an adapter or adding
 * a header builds a new wrapper, and changing the column count refreshes the current one. The
 * wrapper also forwards the items adapter's change notifications.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items. Each header takes a whole row: the adapter is
 * wrapped so that the header sits in the row's first cell, measured to the grid's full width, and
 * the row's other cells are empty views of the header's height. Header cells are not clickable.
 */
public class HeaderGridView extends GridView {

    /**
     * The order of addition is the row order: header i fills row i.
     */
    private final List<View> headers = new ArrayList<>();
    /**
     * The caller's unwrapped adapter; GridView's getAdapter returns the wrapper instead.
     */
    private ListAdapter itemsAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view must have no parent. */
    public void addHeaderView(View view) {
        // A header added before setAdapter waits in the list. A header added later builds a new
        // wrapper so that its row appears.
        headers.add(view);
        if (itemsAdapter != null) {
            super.setAdapter(new HeaderAdapter(itemsAdapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemsAdapter = adapter;
        // Null clears the grid without a wrapper. A later addHeaderView then has nothing to wrap
        // until an adapter is set.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The header rows hold one cell per column, so the wrapped positions change with it.
        if (getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    private int columns() {
        // Guards the divisions and remainders below against a column count under 1.
        return Math.max(1, getNumColumns());
    }

    /** Holds a header at the grid's full width, wider than the cell it sits in. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header spans every column, whatever cell width GridView offers. A grid 1080 px
            // wide with 16 px padding on each side gives 1048 px.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // The height spec is passed on unchanged, so the header sets its own height within it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header row, as high as its header. */
    private static class FillerView extends View {
        /**
         * The header of this cell's row, set each time the cell is bound; only its height is read.
         */
        private View header;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the height the header was last measured at, and 0 with no header, so the filler
            // makes the row as high as its header.
            int height = header == null ? 0 : header.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            // GridView observes only the wrapper, so the wrapper passes the items adapter's
            // changes on.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Each header takes a whole row of cells: 2 headers in 3 columns fill positions 0 to
            // 5, and item 0 is at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false whenever there is a header, since header cells report disabled.
            return headers.isEmpty() && items.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Two view types beyond the items' own: one for header holders and one for fillers, so
            // recycled views never cross between them and the items.
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // With 3 columns and items of a single view type, positions 0 and 3 are type 1
                // (holders) and positions 1, 2, 4 and 5 are type 2 (fillers).
                return items.getViewTypeCount() + (position % columns() == 0 ? 0 : 1);
            }
            return items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            // Integer division picks the header row: position 4 in 3 columns is header 1.
            View header = headers.get(position / columns());
            if (position % columns() != 0) {
                FillerView filler = convertView instanceof FillerView
                        ? (FillerView) convertView : new FillerView(parent.getContext());
                filler.header = header;
                return filler;
            }
            FullWidthLayout holder = convertView instanceof FullWidthLayout
                    ? (FullWidthLayout) convertView : new FullWidthLayout(parent.getContext());
            // A recycled holder may already carry this header. Otherwise the header is taken from
            // its old parent, which may be another holder, because a view can have only one
            // parent.
            if (header.getParent() != holder) {
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // Clears any header a recycled holder showed before.
                holder.removeAllViews();
                holder.addView(header);
            }
            return holder;
        }
    }
}
