/*
 * Declares the storage operations for face notifications: Kotlin suspend-style methods that take a
 * Continuation for insert, both deletes, lookup by id and count, plus a Flow that streams recent
 * notifications as the stored rows change.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import kotlin.Unit;

import java.util.Date;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface FaceNotificationDao {
    Object deleteAll(Continuation<? super Unit> continuation);

    Object deleteOlderThan(Date date, Continuation<? super Unit> continuation);

    Object getNotificationById(String id, Continuation<? super FaceNotification> continuation);

    Object insert(FaceNotification faceNotification, Continuation<? super Unit> continuation);

    Flow<List<FaceNotification>> observeRecent(Date date);

    Object count(Continuation<? super Integer> continuation);
}
