/*
 * Background task that lists the device's notification sounds as (uri, title) pairs. It builds a
 * notification-type RingtoneManager from a weakly held context and reads its cursor row by row. If
 * the context has already been collected, the result is empty. Any exception ends the scan and is
 * logged, and the rows read before it are returned.
 */
package app.ringtone;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import locator.ServiceLocator;
import logging.Logger;

public class RingtoneLoader extends AsyncTask<Void, Void, List<Pair<Uri, String>>> {
	private final Logger logger = ServiceLocator.get(Logger.class);
	/**
	 * A weak reference lets the context be collected while the task is still pending.
	 */
	protected final WeakReference<Context> contextRef;

	public RingtoneLoader(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected List<Pair<Uri, String>> doInBackground(Void... voids) {
		return loadRingtones();
	}

	private List<Pair<Uri, String>> loadRingtones() {
		Context context = contextRef.get();
		if (context == null) {
			return Collections.emptyList();
		}
		List<Pair<Uri, String>> ringtones = new ArrayList<Pair<Uri, String>>();
		try {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			while (cursor.moveToNext()) {
				String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				String notificationId = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
				String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
				// The uri is the row's collection uri with the row id appended after a slash, so a
				// row with id 12 yields that uri followed by /12.
				ringtones.add(new Pair<Uri, String>(Uri.parse(notificationUri + "/" + notificationId),
						notificationTitle));
			}
		} catch (Exception x) {
			logger.error("Error while loading ringtones");
			logger.error(x);
		}
		return ringtones;
	}
}
