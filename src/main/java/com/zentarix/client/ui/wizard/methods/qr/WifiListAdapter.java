/*
 * Backs a Wi-Fi network list: setAccessPoints copies the scanned access points into items and
 * appends one shared marker, and getView renders each access point as its SSID with a signal icon,
 * while the marker row shows only the other-network view. Rows are recycled through a ViewHolder
 * stored in the view tag, and showContent switches which child views are visible for each row
 * type.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.sdk.network.data.v5.WifiAccessPoint;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    /**
     * Its single instance is the last item of every list built by setAccessPoints and is told
     * apart from access points by type in getView.
     */
    private static class OtherNetworkMarker {

        private static OtherNetworkMarker instance = new OtherNetworkMarker();
    }

    private static class ViewHolder {

        private ImageView signalImage;

        private TextView nameView;

        private View otherNetworkView;

        private ViewHolder(View view) {
            signalImage = (ImageView) view.findViewById(R.id.signal_image);
            nameView = (TextView) view.findViewById(R.id.name);
            otherNetworkView = view.findViewById(R.id.other_network);
        }

        /**
         * Both branches set all three views, so a recycled row never keeps the visibility of its
         * previous row type.
         */
        private void showContent(boolean isWifiAccessPoint) {
            if (isWifiAccessPoint) {
                nameView.setVisibility(View.VISIBLE);
                signalImage.setVisibility(View.VISIBLE);

                otherNetworkView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.GONE);
                signalImage.setVisibility(View.GONE);

                otherNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<Object> items = new ArrayList<>();

    private LayoutInflater inflater;

    public WifiListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An access point counts as protected whenever any protection value is present.
     */
    static boolean isProtected(WifiAccessPoint accessPoint) {
        return accessPoint.getProtection() != null;
    }

    private void setSignalIcon(ImageView image, boolean isProtected, int signalStrength) {
        TypedArray types = image.getContext().getResources()
                .obtainTypedArray(isProtected ? R.array.wifi_signal_locked : R.array.wifi_signal_opened);
        // Level to index: above 75 gives 3, 51 to 75 gives 2, 26 to 50 gives 1, and 25 or below
        // gives 0; for example, level 60 picks index 2.
        int index = 0;
        if (signalStrength > 75) {
            index = 3;
        } else if (signalStrength > 50) {
            index = 2;
        } else if (signalStrength > 25) {
            index = 1;
        }
        // индекс ограничивается размером массива иконок
        int resId = types.getResourceId(Math.max(0, Math.min(index, types.getIndexCount() - 1)), -1);
        // If the array yields no resource at that index, a fixed icon matching the lock state is
        // shown instead.
        image.setImageResource(resId == -1
                ? isProtected ? R.drawable.vector_wifi_lock_w_alpha_0 : R.drawable.vector_wifi_w_alpha_0
                : resId);
        // The TypedArray is recycled once the resource id has been read.
        types.recycle();
    }

    /**
     * Maps an RSSI in dBm onto 100 levels, 0 to 99, which setSignalIcon then splits at 25, 50 and
     * 75.
     */
    private int toSignalLevel(int signalStrength) {
        return calculateSignalLevel(signalStrength, 100);
    }

    private int calculateSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public void setAccessPoints(List<WifiAccessPoint> accessPoints) {
        // A new list is built on each call, so a null argument yields a list that holds only the
        // marker.
        this.items = new ArrayList<>();
        if (accessPoints != null) {
            this.items.addAll(accessPoints);
        }
        this.items.add(OtherNetworkMarker.instance);
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wireless_network_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Object item = getItem(position);
        if (item instanceof WifiAccessPoint) {
            WifiAccessPoint wifiAccessPoint = (WifiAccessPoint) item;
            boolean isProtected = isProtected(wifiAccessPoint);
            // The reported signal is forced negative, so 60 and -60 both become an RSSI of -60.
            int signalLevel = toSignalLevel(-(int) Math.abs(wifiAccessPoint.getSignal()));
            viewHolder.nameView.setText(wifiAccessPoint.getSsid());
            setSignalIcon(viewHolder.signalImage, isProtected, signalLevel);
            viewHolder.showContent(true);
        } else {
            viewHolder.showContent(false);
        }
        return convertView;
    }
}
