package settings;

import kotlin.Unit;

import app.archive.ExportedRecordEntity;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Репозиторий обеспечивает предоставление записей, сохраненных для экспорта.
 *
 * {@link ExportedRecordEntity} содержит состояние записи.
 */

public interface ExportedRecordsRepository {

    /**
     * Возвращает количество новых сохраненных записей.
     *
     * @see #getRecordEntities()
     */
    Object getFreshRecordsCount(Continuation<? super Integer> cont);

    /**
     * Возвращает поток списков записей, сохраненных для экспорта.
     */
    Flow<List<ExportedRecordEntity>> getRecordEntities();

    /**
     * Запрос экспортированных записей с первой страницы.
     *
     * @param recordsLimit количество записей на страницу
     */
    Object requestExportedRecordsUpdateFromStart(int recordsLimit, Continuation<? super Unit> cont);

    /**
     * Загружает следующую страницу экспортированных записей.
     *
     * @param recordsLimit количество записей на страницу
     */
    Object requestExportedRecordsNextPage(int recordsLimit, Continuation<? super Unit> cont);

}
