/*
 * Stores one camera event that can be parceled and sorted. The static eventCodes table maps event
 * strings in two naming styles, slash paths and hyphenated names, to the integer type constants,
 * and codeOf looks them up. Identity comes from getUniqueKey: equals and hashCode both use it, and
 * it prefers apiId over a composite of type, timestamp, server, camera and extraKey. compareTo
 * sorts newer timestamps first, and parceling carries a fixed subset of fields in a fixed order.
 */
package com.zentarix.client.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentarix.client.services.firebase.fcm.FcmStatus;
import com.zentarix.sdk.network.data.v5.EventsFilter;

import camera.CameraId;
import locator.ServiceLocator;
import logging.Logger;
import app.text.UrlUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CameraEvent implements Parcelable, Comparable<CameraEvent> {

    private static final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Integer event types. The values 5, 14 and 22 are not assigned here.
     */
    public static final int MOTION = 0;
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int SOUND = 3;
    public static final int SENSOR_VALUE_CHANGED = 4;
    public static final int SENSOR_ALERT_STARTED = 6;
    public static final int MOTION_CONTINUES = 7;
    public static final int MOTION_END = 8;
    public static final int SOUND_CONTINUES = 9;
    public static final int SOUND_END = 10;
    public static final int DOORBELL = 11;
    public static final int FORCED_SNAPSHOT = 12;
    public static final int TEMPERATURE_ALERT = 13;
    public static final int RECORDINGS_NOT_PLAYING = 15;
    public static final int RECORDINGS_PLAYING = 16;
    public static final int LINE_CROSSING = 17;
    public static final int AREA_INVASION = 18;
    public static final int TAMPERING = 19;
    public static final int LOITERING = 20;
    public static final int OBJECT_REMOVAL = 21;

    public static final int DEVICE_ATTACHED = 23;
    /**
     * Several strings share one code, for example both doorbell start and finish map to DOORBELL.
     * LinkedHashMap keeps insertion order, and a later put of the same key overwrites the earlier
     * one.
     */
    private static final Map<String, Integer> eventCodes = new LinkedHashMap<>();
    private int cameraId = 0;
    private String serverId = "";
    private long timestamp;
    /**
     * Starts at -1, the same value codeOf returns for an unknown string.
     */
    private int type = -1;
    private String url;
    private int count;
    private String apiId;
    private String description;
    private int extraCode;
    /**
     * Boxed, so the start and end times can be null when unset.
     */
    private Long startTime;
    private Long endTime;
    private String cameraName;
    private String ownerName;
    private String imageUrl = "";
    private String title;
    private String displayTime;
    private String note;
    private String label;
    private boolean flagged = false;
    private FcmStatus archiveExportStatus;

    static {
        eventCodes.put("camera/snapshot", FORCED_SNAPSHOT);

        eventCodes.put("doorbell/call/started", DOORBELL);
        eventCodes.put("doorbell/call/finished", DOORBELL);

        eventCodes.put("motion/started", MOTION);
        eventCodes.put("motion-start", MOTION);

        eventCodes.put("status/online", ONLINE);
        eventCodes.put("camera-online", ONLINE);
        eventCodes.put("status/offline", OFFLINE);
        eventCodes.put("camera-offline", OFFLINE);
        eventCodes.put("device/attached", DEVICE_ATTACHED);
        eventCodes.put("sound/started", SOUND);
        eventCodes.put("sound-start", SOUND);

        eventCodes.put("sensor/value_changed", SENSOR_VALUE_CHANGED);
        eventCodes.put("sensor/alert/started", SENSOR_ALERT_STARTED);
        eventCodes.put("sensor/alert/stopped", SENSOR_ALERT_STARTED);

        eventCodes.put("motion/continues", MOTION_CONTINUES);
        eventCodes.put("motion/finished", MOTION_END);
        eventCodes.put("sound/continues", SOUND_CONTINUES);
        eventCodes.put("sound/finished", SOUND_END);

        eventCodes.put("thermal/high_body_temperature", TEMPERATURE_ALERT);

        eventCodes.put("analytics/line_crossing/started", LINE_CROSSING);
        eventCodes.put("analytics/line_crossing/finished", LINE_CROSSING);
        eventCodes.put("camera-analytics-line-crossing", LINE_CROSSING);

        eventCodes.put("analytics/area_invasion/started", AREA_INVASION);
        eventCodes.put("analytics/area_invasion/finished", AREA_INVASION);
        eventCodes.put("camera-analytics-area-invasion", AREA_INVASION);

        // Tampering strings come from EventsFilter. Any of them that repeats a key already in the
        // map overwrites that key's code with TAMPERING.
        for (String tampering : EventsFilter.Companion.getTamperingEvents()) {
            eventCodes.put(tampering, TAMPERING);
        }
        eventCodes.put("camera-analytics-tampering", TAMPERING);
        eventCodes.put("analytics/loitering/started", LOITERING);
        eventCodes.put("analytics/loitering/finished", LOITERING);
        eventCodes.put("camera-analytics-loitering", LOITERING);

        eventCodes.put("analytics/object_removal/started", OBJECT_REMOVAL);
        eventCodes.put("analytics/object_removal/finished", OBJECT_REMOVAL);
        eventCodes.put("camera-analytics-object-removal", OBJECT_REMOVAL);
    }

    /**
     * Returns the code, or -1 for an unknown string. For example "motion-start" gives 0 and
     * "camera-analytics-loitering" gives 20.
     */
    public static int codeOf(String type) {
        return eventCodes.containsKey(type) ? eventCodes.get(type) : -1;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public void setArchiveExportStatus(FcmStatus archiveExportNotificationStatus) {
        this.archiveExportStatus = archiveExportNotificationStatus;
    }

    /**
     * Splits a combined id with CameraId.parse and stores the server and camera parts separately.
     */
    public void setCameraIdentity(String id) {
        CameraId cameraId = CameraId.parse(id);
        this.serverId = cameraId.getServerId();
        this.cameraId = cameraId.getCameraId();
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * A null argument keeps the previous url. Otherwise the value is passed through
     * UrlUtils.withScheme with "https" before it is stored.
     */
    public void setUrl(String url2) {
        if (url2 != null) {
            this.url = UrlUtils.withScheme(url2, "https");
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Two events are equal when their unique keys match, which is the same basis hashCode uses.
     */
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof CameraEvent)) {
            return false;
        }
        CameraEvent rhs = (CameraEvent) other;
        return this.getUniqueKey().equals(rhs.getUniqueKey());
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sorts in descending time order. For example, this at 100 compared with another at 200
     * returns 1, so the 200 event sorts first. Equal timestamps give 0 even when the unique keys
     * differ.
     */
    @Override
    public int compareTo(CameraEvent another) {
        if (timestamp != another.getTimestamp()) {
            return (timestamp < another.getTimestamp()) ? 1 : -1;
        }
        return 0;
    }

    @Override
    public int hashCode() {
        return getUniqueKey().hashCode();
    }

    /**
     * When set and apiId is null, its toString is appended to the composite unique key.
     */
    public CameraEventExtraInfo extraKey;

    public FcmStatus getArchiveExportStatus() {
        return archiveExportStatus;
    }

    /**
     * Returns null when the camera id is -1 or the server id is null. Otherwise the id is built
     * with CameraId.fullId.
     */
    public String getFullCameraId() {
        String cameraId = null;
        if ((getCameraId() != -1) && (getServerId() != null)) {
            cameraId = CameraId.fullId(getServerId(), getCameraId());
        }
        return cameraId;
    }


    public String getCameraName() {
        return cameraName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String toString() {
        return type + ": " + cameraId + "@" + serverId + "; img=" + imageUrl + "; ts=" + timestamp;
    }

    public int getCount() {
        return count;
    }

    public Long getStartTime() {
        return startTime;
    }

    //region Parceling

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 11 fields, and the Parcel constructor must read them back in exactly this order.
     * Fields not written here, such as cameraName, description, count and the start and end times,
     * are unset on the copy that comes back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(timestamp);
        dest.writeString(imageUrl);
        dest.writeString(serverId);
        dest.writeInt(cameraId);
        dest.writeInt(extraCode);
        dest.writeString(url);
        dest.writeString(apiId);
        dest.writeString(note);
        dest.writeString(label);
        // A boolean is stored as an int, 1 for true and 0 for false; the reader treats any
        // non-zero value as true.
        dest.writeInt(flagged ? 1 : 0);
    }

    public static final Creator<CameraEvent> CREATOR = new Creator<CameraEvent>() {
        public CameraEvent createFromParcel(Parcel source) {
            return new CameraEvent(source);
        }

        public CameraEvent[] newArray(int size) {
            return new CameraEvent[size];
        }
    };

    public CameraEvent() {
    }

    public CameraEvent(int type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public CameraEvent(Parcel source) {
        type = source.readInt();
        timestamp = source.readLong();
        imageUrl = source.readString();
        serverId = source.readString();
        cameraId = source.readInt();
        extraCode = source.readInt();
        url = source.readString();
        apiId = source.readString();
        note = source.readString();
        label = source.readString();
        flagged = source.readInt() != 0;
    }

    /**
     * apiId wins when present. Otherwise, for example, type 0, timestamp 1000, server "abc" and
     * camera 5 give "0:1000:abc:5". Locale.US keeps the digits in ASCII.
     */
    public String getUniqueKey() {
        if (apiId != null) {
            return apiId;
        } else {
            String key = String.format(
                    Locale.US,
                    "%d:%d:%s:%d",
                    getType(),
                    getTimestamp(),
                    getServerId() != null ? getServerId() : "",
                    getCameraId());
            if (extraKey != null) {
                key += extraKey.toString();
            }
            return key;
        }
    }

    /**
     * The body is empty, so the temperature passed in is discarded.
     */
    public void recordBodyTemperature(float bodyTempC) {
    }

    //endregion

}
