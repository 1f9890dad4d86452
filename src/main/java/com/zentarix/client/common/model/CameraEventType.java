/*
 * Defines camera event type codes as int constants inside an annotation type that can mark int
 * fields or parameters as holding one of these codes. An unmodifiable ALL collection gathers the
 * codes, so they can be iterated or checked for membership.
 */
package com.zentarix.client.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * SOURCE retention drops the annotation at compile time, so no run-time reflection can see it; it
 * serves only source-level tools such as lint.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CameraEventType {
    int MOTION_STARTED = 0;
    int CAMERA_ONLINE = 1;
    int CAMERA_OFFLINE = 2;
    int SOUND_STARTED = 3;
    int TEMPERATURE_ALERT = 4;
    int CAMERA_ALERT = 6;
    int MOTION_CONTINUES = 7;
    int MOTION_FINISHED = 8;
    int SOUND_CONTINUES = 9;
    int SOUND_FINISHED = 10;
    int DOORBELL_CALL = 11;
    int SNAPSHOT_CREATED = 12;
    int THERMAL_VISOR = 13;
    int CAMERA_SHARED = 14;
    int SUBSCRIPTION_EXPIRATION_COMING = 15;
    int SUBSCRIPTION_EXPIRED = 16;
    int LINE_CROSSING = 17;
    int AREA_INVASION = 18;
    int TAMPERING = 19;
    int LOITERING = 20;
    int OBJECT_REMOVAL = 21;
    int ARCHIVE_EXPORT = 22;
    int DEVICE_ADDED = 23;

    /**
     * Negative codes sit outside the event range; CLEAR_NOTIFICATIONS is left out of ALL, while
     * CAMERA_EVENT_UNKNOWN is included.
     */
    int CLEAR_NOTIFICATIONS = -900;
    int CAMERA_EVENT_UNKNOWN = -1;

    /**
     * Arrays.asList boxes each int into an Integer, and the unmodifiable wrapper makes add or
     * remove throw UnsupportedOperationException. ALL holds 24 codes in declaration order, so
     * ALL.contains(-1) is true but ALL.contains(-900) is false.
     */
    Collection<Integer> ALL = Collections.unmodifiableCollection(Arrays.asList(
            MOTION_STARTED,
            CAMERA_ONLINE,
            CAMERA_OFFLINE,
            SOUND_STARTED,
            TEMPERATURE_ALERT,
            CAMERA_ALERT,
            MOTION_CONTINUES,
            MOTION_FINISHED,
            SOUND_CONTINUES,
            SOUND_FINISHED,
            DOORBELL_CALL,
            SNAPSHOT_CREATED,
            THERMAL_VISOR,
            CAMERA_SHARED,
            SUBSCRIPTION_EXPIRATION_COMING,
            SUBSCRIPTION_EXPIRED,
            LINE_CROSSING,
            AREA_INVASION,
            TAMPERING,
            LOITERING,
            OBJECT_REMOVAL,
            ARCHIVE_EXPORT,
            DEVICE_ADDED,
            CAMERA_EVENT_UNKNOWN
    ));
}
