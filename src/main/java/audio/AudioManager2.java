/*
 * Wraps the system AudioManager's device callback. The first addDeviceListener registers the
 * callback on the main looper; after that, every device added or removed rebuilds the set of
 * output kinds and chooses one by priority for all listeners. A listener added later gets the same
 * pair at once, straight from addDeviceListener. close clears the listeners, unregisters the
 * callback and lets the next listener start tracking again. getInstance builds a new object per
 * call, so every caller has its own registration, which only its own close ends.
 */
package audio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the audio output devices that playback can use and tells its listeners which are
 * available and which one is selected (a Bluetooth headset, then a wired headset, then the
 * speaker phone).
 */
public class AudioManager2 {
    /**
     * Kinds of output the class reports; NONE means that no known output kind was found.
     */
    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    public interface AudioDeviceListener {
        /**
         * Called on the main looper when the callback fires, and on the adding thread for a
         * listener added after the start.
         */
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    /**
     * Copy-on-write, so the loop in notifyListeners is not disturbed by listeners added or cleared
     * while it runs.
     */
    private final CopyOnWriteArrayList<AudioDeviceListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Both callbacks rebuild the whole state from getDevices rather than from the arrays they are
     * passed.
     */
    private final AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            notifyListeners();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            notifyListeners();
        }
    };
    /**
     * Set by the first addDeviceListener that has an AudioManager, and reset by close.
     */
    private boolean started = false;

    private AudioManager2(Context context) {
        // getSystemService can return null; the null checks below then keep listeners but track no
        // devices.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioManager2 getInstance(Context context) {
        return new AudioManager2(context);
    }

    /**
     * Starts tracking with the first listener; the listener is told the current devices at once
     * (by the device callback's registration).
     */
    public void addDeviceListener(AudioDeviceListener listener) {
        listeners.add(listener);
        if (audioManager == null) {
            // Without an AudioManager the listener is kept but is never called.
            return;
        }
        if (!started) {
            started = true;
            // Registering reports the devices already connected through onAudioDevicesAdded.
            audioManager.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
        } else {
            // The callback is already registered and does not report again, so this listener gets
            // the current state directly, on the calling thread.
            listener.onAudioDeviceChanged(selected(available()), available());
        }
    }

    public void close() {
        listeners.clear();
        // Unregisters only after a registration, so calling close before any listener was added is
        // harmless.
        if (started && audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
        // Reset so that the next addDeviceListener registers again and gets a fresh report.
        started = false;
    }

    private void notifyListeners() {
        // The set and the choice are computed once per event and given to every listener alike.
        Set<AudioDevice> devices = available();
        AudioDevice selected = selected(devices);
        for (AudioDeviceListener listener : listeners) {
            listener.onAudioDeviceChanged(selected, devices);
        }
    }

    private Set<AudioDevice> available() {
        Set<AudioDevice> devices = EnumSet.noneOf(AudioDevice.class);
        // Outputs only; inputs such as microphones are not queried.
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    devices.add(AudioDevice.SPEAKER_PHONE);
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    devices.add(AudioDevice.EARPIECE);
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                // Wired headsets, wired headphones and USB headsets all count as one
                // WIRED_HEADSET.
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    devices.add(AudioDevice.WIRED_HEADSET);
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                // A2DP and SCO both count as BLUETOOTH, so a headset that shows up as both adds
                // one entry.
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    devices.add(AudioDevice.BLUETOOTH);
                    break;
                // Any other type, e.g. HDMI, is ignored, so a device with only such outputs gives
                // an empty set and NONE.
                default:
                    break;
            }
        }
        // EnumSet keeps at most one entry per kind, and the unmodifiable wrapper stops one
        // listener from changing the set the others get.
        return Collections.unmodifiableSet(devices);
    }

    private static AudioDevice selected(Set<AudioDevice> devices) {
        // Priority is Bluetooth, wired, speaker, then earpiece, e.g. {SPEAKER_PHONE, EARPIECE,
        // WIRED_HEADSET} selects WIRED_HEADSET; an empty set gives NONE.
        if (devices.contains(AudioDevice.BLUETOOTH)) return AudioDevice.BLUETOOTH;
        if (devices.contains(AudioDevice.WIRED_HEADSET)) return AudioDevice.WIRED_HEADSET;
        if (devices.contains(AudioDevice.SPEAKER_PHONE)) return AudioDevice.SPEAKER_PHONE;
        if (devices.contains(AudioDevice.EARPIECE)) return AudioDevice.EARPIECE;
        return AudioDevice.NONE;
    }
}
