/*
 * Activity that lists each notification event type with the name of its stored sound and opens
 * NotificationSoundsController for the tapped row. initViews installs an empty EventAdapter, then
 * loadEvents reads all stored sound Uris from RingtoneStore, builds one EventItem per event type
 * and hands the list to the adapter. Each row resolves its Uri to a ringtone name when drawn and
 * shows the default label when none is found. When the picker returns RESULT_OK for request 900,
 * loadEvents runs again so the rows show the new choice.
 */
package com.zentarix.client.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import app.ringtone.RingtoneStore;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

public class SelectNotificationEventController extends BaseToolbarActivity {

    private ListView listView;

    /**
     * Adapter over items, which stays null until loadEvents sets it; getCount treats null as empty
     * so the list can be attached first.
     */
    private class EventAdapter extends BaseAdapter {

        private List<EventItem> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public EventItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Reuses convertView when one is given; every row uses the same layout, so any
            // recycled view fits.
            if (view == null) {
                view = getLayoutInflater().inflate(com.extcam.cameraviewer.R.layout.pair_text_layout, null);
            }

            final EventItem item = getItem(position);
            TextView tvTop = view.findViewById(com.extcam.cameraviewer.R.id.text_top);
            TextView tvBottom = view.findViewById(com.extcam.cameraviewer.R.id.text_bottom);

            // The holder is captured by the click listener, so a tap opens the picker with the
            // sound resolved for this row when it was drawn.
            AtomicReference<Pair<Uri, String>> soundPair = new AtomicReference<>();
            String name = null;

            // A missing or blank stored Uri leaves name null, which gives the default label below.
            if (item.soundUri != null && !StringsKt.isBlank(item.soundUri)) {
                RingtoneStore ringtones = getRingtonesHolder().getValue();
                soundPair.set(ringtones.findRingtone(Uri.parse(item.soundUri)));
                // A lookup with no match or with a blank title also falls back to the default
                // label.
                if (soundPair.get() != null && soundPair.get().second != null && !StringsKt.isBlank(soundPair.get().second)) {
                    name = soundPair.get().second;
                }
            }

            tvTop.setText(item.nameResId);
            tvBottom.setText(name == null || StringsKt.isBlank(name) ? getString(com.extcam.cameraviewer.R.string.by_default) : name);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // soundPair may be null; the picker then gets no event_uri and preselects its
                    // default row.
                    openSoundPicker(item.eventType, soundPair.get());
                }
            });

            return view;
        }
    }

    /**
     * One row: a string resource for the label, the stored sound Uri as text (possibly null), and
     * the event type key.
     */
    private class EventItem {
        private int nameResId;
        private String soundUri;
        private int eventType;

        EventItem(int name, String uri, int type) {
            this.nameResId = name;
            this.soundUri = uri;
            this.eventType = type;
        }
    }

    private void loadEvents() {
        List<EventItem> items = new ArrayList<>();
        // Keyed by event type; get returns null for any type with no stored sound.
        SparseArray<String> tones = RingtoneStore.loadAllStoredSounds(this);

        // Rows are built in a fixed display order, and each label is paired with the key that
        // NotificationSoundsController maps to the same title.
        items.add(new EventItem(R.string.event_on, tones.get(1), 1));
        items.add(new EventItem(R.string.event_off, tones.get(2), 2));
        items.add(new EventItem(R.string.event_motion, tones.get(0), 0));
        items.add(new EventItem(R.string.event_sound, tones.get(3), 3));
        items.add(new EventItem(R.string.event_temperature, tones.get(4), 4));
        items.add(new EventItem(R.string.event_doorbell, tones.get(11), 11));
        items.add(new EventItem(R.string.event_unknown, tones.get(-1), -1));

        // Relies on initViews having set an EventAdapter; notifyDataSetChanged redraws the rows
        // from the new list.
        EventAdapter adapter = (EventAdapter) listView.getAdapter();
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    private void openSoundPicker(int eventType, Pair<Uri, String> eventUri) {
        Intent intent = new Intent(SelectNotificationEventController.this, NotificationSoundsController.class);
        intent.putExtra("event_type", eventType);
        // Passes null when no ringtone matched, so the picker starts on its default row.
        intent.putExtra("event_uri", eventUri != null && eventUri.first != null ? eventUri.first.toString() : null);
        // Request code 900 must match the check in onActivityResult for the list to refresh.
        startActivityForResult(intent, 900);
    }

    private void initViews() {

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();

        setTitle(com.extcam.cameraviewer.R.string.notification_sounds);

        listView = findViewById(com.extcam.cameraviewer.R.id.list_view);
        EventAdapter adapter = new EventAdapter();
        listView.setAdapter(adapter);
        // loadEvents runs after setAdapter because it reads the adapter back from listView.
        loadEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, including a cancel, go to the superclass and leave the list as it is.
        if (resultCode == RESULT_OK &&
                requestCode == 900) {

            loadEvents();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.extcam.cameraviewer.R.layout.listview_controller);
        initViews();

        getStatusStore().trackScreen(this, "Выбор типа уведомлений");
    }
}
