package settings;

import java.util.Map;

import kotlin.coroutines.Continuation;

/**
 * Репозиторий для получения данных о записи для камеры в виде реестра:
 *      Дата : Информация о наличии записи
 */

public interface ArchiveCalendarRepository {

    /**
     * Предоставляет информацию о доступной записи за определенный период, для данной камеры.
     *
     * @param fromInclusive начало периода (включительно)
     * @param toExclusive конец периода (не включительно)
     */
    Object getArchiveCalendar(String cameraId, long fromInclusive, long toExclusive, Continuation<? super Map<Long, Integer>> cont);

}
