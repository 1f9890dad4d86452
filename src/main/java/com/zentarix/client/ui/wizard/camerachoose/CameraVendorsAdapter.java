/*
 * Binds the picker's mixed result list, with CameraVendor and VendorModelBrief objects
 * interleaved, into rows of one camera_info layout. In popular mode a vendor becomes a logo tile
 * with grid borders, its logo taken from the image loader's disk cache or loaded asynchronously.
 * Otherwise vendors and models become text rows. When a search pattern is set, text rows bold the
 * parts that match the search terms. setData replaces the list, pattern and mode together, and the
 * adapter does not notify the view of the change itself.
 */
package com.zentarix.client.ui.wizard.camerachoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import logging.Logger;
import locator.ServiceLocator;
import models.VendorModelBrief;

public class CameraVendorsAdapter extends BaseAdapter {
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final LayoutInflater inflater;
    /**
     * Extra top margin given only to the text row at position 0.
     */
    private final int topPadding;
    /**
     * Column count used to find the tile that ends each grid row.
     */
    private final int gridColumns;
    private List<Object> items;
    private Pattern pattern;
    private boolean onlyPopular;

    public CameraVendorsAdapter(CameraVendorsController controller, int columns) {
        inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topPadding = controller.getResources().getDimensionPixelSize(R.dimen.wizard_vendors_grid_all_vendors_top_padding);
        gridColumns = columns;
    }

    /**
     * Null or blank model text shows the vendor name alone; otherwise it shows "vendor model", the
     * same joined form the filter matched, so the pattern lines up with the displayed text.
     */
    private CharSequence buildItemText(String vendorName, String itemText, Pattern pattern) {
        Spannable result;
        if (itemText == null || StringsKt.isBlank(itemText)) {
            result = new SpannableString(vendorName);
        } else {
            result = new SpannableString(joinVendorModel(vendorName, itemText));
        }
        applyBoldGroups(result, pattern);
        return result;
    }

    /**
     * Example: ("Axora", "Q1") gives "Axora Q1"; a null model returns the vendor unchanged.
     */
    public static CharSequence joinVendorModel(CharSequence vendor, CharSequence model) {
        if (model != null) {
            vendor = TextUtils.concat(vendor, " ", model);
        }
        return vendor;
    }

    /**
     * Relies on toSearchPattern's layout, in which odd groups are lazy gaps and even groups are
     * the search terms. Example: the pattern for "ax m" on "Axora M10" yields groups "", "Ax",
     * "ora ", "M", "10", so "Ax" and "M" turn bold. Text that fails to match stays plain; the
     * result tells whether any span was set.
     */
    private boolean applyBoldGroups(Spannable name, Pattern pattern) {
        boolean onceFound = false;

        if (name == null || StringsKt.isBlank(name)) {
            return onceFound;
        }

        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            for (int i = 1; i <= matcher.groupCount(); i++) {
                String group = matcher.group(i);
                if (group.length() > 0 && (i % 2 == 0)) {
                    int start = matcher.start(i);
                    int end = matcher.end(i);
                    StyleSpan bIndex = new StyleSpan(Typeface.BOLD);
                    name.setSpan(bIndex, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    onceFound = true;
                }
            }
        }

        return onceFound;
    }

    /**
     * The placeholder shows the vendor name until an image is shown, and its tag records which
     * vendor this row is currently bound to, for the load callback to check.
     */
    private void bindVendorView(final TextView logoPlaceholder,
                            final ImageView logoImage,
                            View shortModeItem,
                            final CameraVendor vendor) {
        final String logoUrl = vendor.getLogoUrl();

        logoPlaceholder.setText(vendor.getName());
        logoPlaceholder.setTag(vendor);
        shortModeItem.setVisibility(View.GONE);

        if (TextUtils.isEmpty(logoUrl)) {
            setLogo(logoPlaceholder, logoImage, logoUrl, false);
        } else {
            // A cached logo is displayed at once; otherwise the placeholder stays visible while
            // the image loads.
            boolean fromCache = DiskCacheUtils.findInCache(logoUrl, ImageLoader.getInstance().getDiskCache()) != null;
            if (fromCache) {
                setLogo(logoPlaceholder, logoImage, logoUrl, true);
                logger.log("Image set from cache: " + logoUrl);
            } else {
                logoPlaceholder.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(logoUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The row may have been rebound to another item meanwhile.
                        if (logoPlaceholder.getTag() != vendor) {
                            return;
                        }
                        // A null bitmap leaves the placeholder in place.
                        setLogo(logoPlaceholder, logoImage, logoUrl, loadedImage != null);
                        logger.log("Image loaded: " + vendor.getLogoUrl());
                    }
                });
                logger.log("Image requested: " + vendor.getLogoUrl());
            }
        }
    }

    /**
     * On success the loader displays the url in the image view, which replaces the placeholder; on
     * failure the placeholder text remains.
     */
    private void setLogo(final TextView logoPlaceholder, final ImageView imageView, final String url, boolean success) {
        if (success) {
            ImageLoader.getInstance().displayImage(url, imageView);
            imageView.setVisibility(View.VISIBLE);
            logoPlaceholder.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            logoPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recycled rows may have been tiles, so borders and logo views are hidden here. Clearing the
     * placeholder tag makes any pending logo load for the row's previous vendor return without
     * effect.
     */
    private void bindShortModeItem(int i, View convertView, String vendor, String itemText, Pattern pattern) {
        ImageView imageView = (ImageView) convertView.findViewById(R.id.logoImage);
        TextView logoPlaceholder = (TextView) convertView.findViewById(R.id.logoPlaceholder);
        TextView shortModeItem = (TextView) convertView.findViewById(R.id.shortModeItem);

        View rightBorder = convertView.findViewById(R.id.right_border);
        View bottomBorder = convertView.findViewById(R.id.bottom_border);
        rightBorder.setVisibility(View.GONE);
        logger.log("updateShortModeItemView(), visibility=GONE");
        bottomBorder.setVisibility(View.GONE);
        shortModeItem.setVisibility(View.VISIBLE);

        Typeface uounTypeFace;
        uounTypeFace = TypefaceHelper.getRegularTypeface(logoPlaceholder.getContext());
        shortModeItem.setTypeface(uounTypeFace);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shortModeItem.getLayoutParams();
        // Set on every bind because a recycled view keeps its old margin.
        params.topMargin = (i == 0 ? topPadding : 0);

        logoPlaceholder.setTag(null);
        logoPlaceholder.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        if (pattern != null) {
            shortModeItem.setText(buildItemText(vendor, itemText, pattern));
        } else {
            shortModeItem.setText(joinVendorModel(vendor, itemText));
        }
    }

    /**
     * Popular mode shows a logo tile; otherwise the vendor gets a text row with its name only.
     */
    private void bindVendorItem(int i, final View convertView, final CameraVendor vendor, Pattern pattern) {
        ImageView imageView = (ImageView) convertView.findViewById(R.id.logoImage);
        TextView logoPlaceholder = (TextView) convertView.findViewById(R.id.logoPlaceholder);
        TextView shortModeItem = (TextView) convertView.findViewById(R.id.shortModeItem);

        View rightBorder = convertView.findViewById(R.id.right_border);
        View bottomBorder = convertView.findViewById(R.id.bottom_border);

        if (onlyPopular) {
            bindVendorView(logoPlaceholder, imageView, shortModeItem, vendor);

            // Example with 3 columns: positions 2, 5 and 8 end their rows and lose the right
            // border.
            boolean isMostRight = (i % gridColumns == gridColumns - 1);
            int visibility = isMostRight ? View.GONE : View.VISIBLE;
            rightBorder.setVisibility(visibility);
            logger.log("updateVendorView(), i=" + i + ", isMostRight=" + isMostRight + ", mGridColumns=" + gridColumns + ", getCount()=" + getCount() + ", visibility=" + visibility);
            bottomBorder.setVisibility(View.VISIBLE);
        } else {
            bindShortModeItem(i, convertView, vendor.getName(), null, pattern);
        }
    }

    /**
     * The list may hold only CameraVendor and VendorModelBrief objects, or getView throws.
     */
    public void setData(List<Object> items, Pattern pattern, boolean onlyPopular) {
        this.items = items;
        this.pattern = pattern;
        this.onlyPopular = onlyPopular;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null.
        return getCount() > 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_info, viewGroup, false);
        }

        Object item = getItem(i);
        // The row's tag holds the item it shows.
        convertView.setTag(item);

        if (item instanceof CameraVendor) {
            CameraVendor vendor = (CameraVendor) item;
            bindVendorItem(i, convertView, vendor, pattern);
        } else if (item instanceof VendorModelBrief) {
            VendorModelBrief brief = (VendorModelBrief) item;
            bindShortModeItem(i, convertView, brief.getVendor().getName(), brief.getModel().getName(), pattern);
        } else {
            // A null item from getItem also ends up here.
            throw new RuntimeException("Unexpected item type: " + item);
        }
        return convertView;
    }
}
