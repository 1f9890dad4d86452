/*
 * Activity that lets the user pick a notification sound for one event type and stores the choice
 * on leaving. onCreate gets the audio service and a MediaPlayer before initViews, because
 * initViews reads the event_type extra, sets the title and calls populateSounds, which builds the
 * list and wires taps to playSound. The list holds a default-sound entry followed by the system
 * ringtones from the ringtone store, shown through SoundListAdapter under a non-selectable header
 * row. onBackPressed calls saveSettings, which writes the adapter's selected sound for eventType,
 * then returns RESULT_OK; onDestroy stops and releases the player.
 */
package com.zentarix.client.ui.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ringtone.RingtoneStore;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.custom.ListViewHeader;
import com.zentarix.client.utility.AppUtils;
import locator.ServiceLocator;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public class NotificationSoundsController extends BaseToolbarActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private ListView listView;
    private AudioManager audioManager;
    private SoundListAdapter soundAdapter;
    /**
     * Created in onCreate and reused for every preview, then released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Event type from the event_type intent extra, -1 when absent; saveSettings stores the chosen
     * sound under this key.
     */
    private int eventType;

    /**
     * Формирование списка звуков
     */
    private void populateSounds() {
        // Builds the row list so that index 0 is the default notification sound and the system
        // ringtones follow in store order.
        RingtoneStore tones = getRingtonesHolder().getValue();

        List<Object> soundList = new ArrayList<>();
        // システム既定のリングトーンを追加
        soundList.add(new Pair<>(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                getString(com.extcam.cameraviewer.R.string.by_default)));

        // Starts at 0, the default entry, since the list has one item here; it changes only when
        // the event_uri extra matches a row.
        int selectedPos = soundList.size() - 1;
        List<Pair<Uri, String>> sounds = tones.getSystemRingtones();
        if (sounds != null && !sounds.isEmpty()) {
            soundList.addAll(sounds);
        }
        soundAdapter = new SoundListAdapter(soundList, this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ListView positions count the header as row 0, so the adapter index is position
                // minus one; for example, tapping the first ringtone gives position 2 and adapter
                // index 1.
                if (position != 0) {
                    // -1 - since one row is the header list
                    Object item = soundAdapter.getItem(position - 1);
                    if (item == null) {
                        return;
                    }
                    // Selection is updated before playback, so the check mark moves even if
                    // playing fails.
                    soundAdapter.setSelectedPosition(position - 1);
                    playSound((Uri) ((Pair) item).first);
                }
            }
        });
        //-- выбираем сохрненную мелодию если она есть
        String uriString = getIntent().getStringExtra("event_uri");

        // A missing or blank extra keeps the default row selected.
        if (uriString != null && !StringsKt.isBlank(uriString)) {
            Uri uri = Uri.parse(uriString);

            // Linear scan where the first matching row wins, so duplicate Uris resolve to the
            // earliest index.
            for (int i = 0; i < soundList.size(); i++) {
                Object item = soundList.get(i);
                Uri uriFromList = (Uri) ((Pair) soundList.get(i)).first;
                if ((item instanceof Pair && uriFromList == uri) || (uriFromList != null && uriFromList.equals(uri))) {
                    selectedPos = i;
                    break;
                }
            }
        }

        // header list
        LinearLayout header = new ListViewHeader(this);

        TextView tv = header.findViewById(com.facebook.stetho.R.id.text);
        tv.setText(com.extcam.cameraviewer.R.string.system_sounds);
        // The header is added before setAdapter, as older Android versions require, and is marked
        // not selectable.
        listView.addHeaderView(header, null, false);

        // A negative index is clamped to 0, the default row.
        soundAdapter.setSelectedPosition(selectedPos < 0 ? 0 : selectedPos);
        listView.setAdapter(soundAdapter);
    }

    /**
     * Сохранение настроек
     */
    private void saveSettings() {
        // A null adapter means the list was never built, so nothing is stored.
        SoundListAdapter adapter = soundAdapter;
        if (adapter == null) {
            logger.debug("saveSettings ignored");
            return;
        }
        //-- сохраняем настройки
        Pair<Uri, String> selected = adapter.getSelectedSound();
        // After logging, storeSoundUri writes null when the default row at index 0 holds a
        // non-null Uri, and the selected Uri as text otherwise, under eventType.
        logger.debug("saveSettings item: " +
                ((selected != null) ? selected.second : "NIL"));
        //-- сохраняем к настройкам только если выбрана опция кроме "по умолчанию"
        RingtoneStore.storeSoundUri(this, adapter.getSelectedPosition() <= 0 && selected.first != null ? null : selected.first.toString(), eventType);
    }

    private void initViews() {

        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();

        int typeStringId = com.extcam.cameraviewer.R.string.event_unknown;
        // A missing extra yields -1, which maps to the unknown-event title.
        eventType = getIntent().getIntExtra("event_type", -1);

        // Types outside the listed cases keep the unknown-event title set above.
        switch (eventType) {
            case -1:
                typeStringId = com.extcam.cameraviewer.R.string.event_unknown;
                break;
            case 0:
                typeStringId = com.extcam.cameraviewer.R.string.event_motion;
                break;
            case 1:
                typeStringId = com.extcam.cameraviewer.R.string.event_on;
                break;
            case 2:
                typeStringId = com.extcam.cameraviewer.R.string.event_off;
                break;
            case 3:
                typeStringId = com.extcam.cameraviewer.R.string.event_sound;
                break;
            case 4:
                typeStringId = com.extcam.cameraviewer.R.string.event_temperature;
                break;
            case 11:
                typeStringId = com.extcam.cameraviewer.R.string.event_doorbell;
                break;
        }
        setTitle(typeStringId);

        listView = findViewById(com.extcam.cameraviewer.R.id.list_view);
        // The list's own divider is removed because SoundListAdapter draws a divider view in each
        // row.
        listView.setDivider(null);
        // populateSounds needs listView assigned first, since it sets the click listener and
        // header on it.
        populateSounds();
    }

    public void playSound(Uri soundUri) {
        // A null Uri plays nothing.
        if (soundUri == null) {
            return;
        }
        int streamType = AudioManager.STREAM_MUSIC;
        int musicVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int notificationVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // Playback happens only when the music or notification volume is above zero, using the
        // louder stream; for example, music 0 and notification 5 gives volumeLevel 5 and the
        // notification stream.
        int volumeLevel = Math.max(musicVolumeLevel, notificationVolumeLevel);
        if (volumeLevel != 0) {
            try {
                // Stops a preview that is still playing so the new sound replaces it rather than
                // overlapping.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // On equal volumes the music stream is chosen.
                streamType = (volumeLevel == musicVolumeLevel) ? AudioManager.STREAM_MUSIC :
                        AudioManager.STREAM_NOTIFICATION;

                //noinspection deprecation
                mediaPlayer.setAudioStreamType(streamType);

                // reset returns the player to idle so setDataSource can be called again; prepare
                // is synchronous and blocks until the sound is ready.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, soundUri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                // Errors such as an unreadable Uri are logged and the screen stays usable.
                logger.error("Media player error");
                logger.error(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saving runs before setResult, so the caller, which reloads on RESULT_OK, reads the new
        // value.
        saveSettings();
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.extcam.cameraviewer.R.layout.listview_controller);
        // Both must exist before initViews, since a tap can reach playSound as soon as the list is
        // shown.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        initViews();

        getStatusStore().trackScreen(this, "Звук уведомлений");
    }

    @Override
    protected void onDestroy() {
        // Teardown errors are logged so that super.onDestroy still runs.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
            logger.error(e);
        }

        super.onDestroy();
    }
}
