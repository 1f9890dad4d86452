package settings;

import kotlin.Unit;

import app.archive.ArchiveRecordingEntity;
import app.archive.ServiceState;

import com.zentarix.client.common.model.RecordingMode;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Репозиторий предоставляет список режимов записи архива, которые доступны для настройки
 * пользователю для данной камеры, а так же текущее значение настройки.
 */

public interface ArchiveRecordingModeRepository {

    /**
     * Возвращает все доступные режимы записи архива, которые доступны для настройки
     */
    Object getAvailableCameraArchiveRecordingModes(String cameraId, Continuation<? super List<ArchiveRecordingEntity>> cont);

    /**
     * Возвращает текущий режим записи архива для этой камеры
     */
    Object getCameraArchiveRecordingMode(String cameraId, Continuation<? super ServiceState> cont);

    /**
     * Устанавливает выбранный режим записи для этой камеры
     */
    Object setCameraArchiveRecordingMode(String cameraId, RecordingMode mode, Continuation<? super Unit> cont);

    /**
     * Возвращает поток состояния режима записи архива для данной камеры.
     */
    StateFlow<ServiceState> getCameraArchiveModeAsStateFlow(String cameraId, CoroutineScope scope);
}
