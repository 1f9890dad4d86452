package com.zentarix.client.ui.facerecognition.repository.local;

import gc.t_2;

import java.util.Date;
import java.util.List;

import kotlin.coroutines.d_2;
import kotlinx.coroutines.flow.f_2;

/**
 * The time column holds epoch milliseconds. Both date filters are strict, so rows stamped exactly
 * at the given date are neither deleted nor observed.
 */
public interface FaceNotificationDao {
    Object deleteAll(d_2<? super t_2> continuation);

    Object deleteOlderThan(Date date, d_2<? super t_2> continuation);

    Object getNotificationById(String id, d_2<? super FaceNotification> continuation);

    Object insert(FaceNotification faceNotification, d_2<? super t_2> continuation);

    f_2<List<FaceNotification>> observeRecent(Date date);

    Object count(d_2<? super Integer> continuation);
}
