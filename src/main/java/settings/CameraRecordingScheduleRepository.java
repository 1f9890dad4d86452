package settings;

import kotlin.Unit;

import app.archive.RecordingDayScheduleEntity;
import app.archive.RecordingScheduleState;

import com.zentarix.client.common.model.WeekDay;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Репозиторий предоставляет расписание записи архива для камеры.
 */

public interface CameraRecordingScheduleRepository {

    /**
     * Возвращает расписание записи для указанной камеры
     */
    Object getCameraRecordingScheduleState(String cameraId, Continuation<? super RecordingScheduleState> cont);

    /**
     * Устанавливает расписание записи для камеры.
     *
     * @param weekDays дни недели, для которых применится предоставляемое расписание
     * @param schedules список периодов записи
     */
    Object setCameraRecordingSchedule(String cameraId, List<? extends WeekDay> weekDays, List<RecordingDayScheduleEntity> schedules, Continuation<? super Unit> cont);

    /**
     * Устанавливает расписание записи для камеры.
     *
     * @param schedulesForDays расписание записи, где каждый ключ является днём недели,
     * а значение указывает периоды записи в этот день
     */
    Object setCameraRecordingSchedule(String cameraId, Map<WeekDay, ? extends List<RecordingDayScheduleEntity>> schedulesForDays, Continuation<? super Unit> cont);

    /**
     * Добавляет указанный период записи к расписанию указанного дня недели.
     */
    Object addToCameraRecordingSchedule(String cameraId, WeekDay weekDay, RecordingDayScheduleEntity schedule, Continuation<? super Unit> cont);

    /**
     * Копирует расписание записи из указанного currentDay на указанные additionalDays.
     */
    Object copySchedule(String cameraId, WeekDay currentDay, List<? extends WeekDay> additionalDays, Continuation<? super Unit> cont);

    /**
     * Возвращает поток обновлений расписания записи архива для данной камеры.
     */
    Flow<RecordingScheduleState> getCameraArchiveModeAsStateFlow(String cameraId);
}
