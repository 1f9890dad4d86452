/*
 * Keeps the system ringtones for lookup by uri, and persists a chosen sound uri for each camera
 * event type. The uris go in a private preferences file named notification_sounds, under keys of
 * the form sound_uri_<type>. The static helpers use only the preferences, while an instance holds
 * its own copy of the ringtones for findRingtone and the original list for getSystemRingtones.
 */
package app.ringtone;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;

import com.zentarix.client.common.model.CameraEventType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import locator.ServiceLocator;
import logging.Logger;

public class RingtoneStore {
	private static final Logger logger = ServiceLocator.get(Logger.class);

	private List<Pair<Uri, String>> systemRingtones;
	private List<Pair<Uri, String>> ringtones;

	/**
	 * The ringtones list is a separate copy, so later changes to the caller's list don't reach
	 * findRingtone. A null argument leaves the search list empty, while getSystemRingtones returns
	 * null.
	 */
	public RingtoneStore(List<Pair<Uri, String>> systemRingtones) {
		this.systemRingtones = systemRingtones;
		ringtones = new ArrayList<Pair<Uri, String>>();
		if (systemRingtones != null) {
			ringtones.addAll(systemRingtones);
		}
	}

	/**
	 * Each primitive declared field of CameraEventType is read as a static int event type, and
	 * other fields are skipped. Event types with no stored sound map to null in the result.
	 */
	public static SparseArray<String> loadAllStoredSounds(Context context) {
		SparseArray<String> result = new SparseArray<String>();
		Field[] fields = CameraEventType.class.getDeclaredFields();
		for (Field f : fields) {
			if (!f.getType().isPrimitive()) {
				continue;
			}
			try {
				int eventType = f.getInt(null);
				String sound = getStoredSoundUri(context, eventType);
				result.put(eventType, sound);
			} catch (IllegalAccessException e) {
				// do nothing
			}
		}
		return result;
	}

	public static String getStoredSoundUri(Context context,int eventType) {
		SharedPreferences sp = context.getSharedPreferences("notification_sounds", Context.MODE_PRIVATE);
		// Locale.US keeps the key's digits ASCII under any default locale, so stored and read keys
		// match; event type 3 uses sound_uri_3. A missing key returns null.
		String res = sp.getString(String.format(Locale.US, "sound_uri_%d", eventType), null);

		logger.debug("getStoredSoundUri for event type " + eventType + ", res=" + res + ", thread="
				+ Thread.currentThread().toString() + ", context=" + context
				+ " of type " + context.getClass().getSimpleName());

		return res;
	}

	public static void storeSoundUri(Context context,String uri, int eventType) {
		// The apply call writes to disk asynchronously, but reads through the same preferences see
		// the new value at once.
		context.getSharedPreferences("notification_sounds", Context.MODE_PRIVATE)
				.edit()
				.putString(String.format(Locale.US, "sound_uri_%d", eventType), uri)
				.apply();

		logger.debug("storeSound "  + uri + " for event type " + eventType + ", thread="
				+ Thread.currentThread().toString() + ", context=" + context + " of type "
				+ context.getClass().getSimpleName());
	}

	/**
	 * Linear scan with Uri.equals that returns the first match, or null when uri is null or
	 * nothing matches.
	 */
	public Pair<Uri, String> findRingtone(Uri uri) {
		if (uri != null && ringtones != null) {
			for (Pair<Uri, String> pair : ringtones) {
				if (uri.equals(pair.first)) {
					return pair;
				}
			}
		}
		return null;
	}

	public List<Pair<Uri, String>> getSystemRingtones() {
		return systemRingtones;
	}
}
