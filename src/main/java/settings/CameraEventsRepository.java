package settings;

import com.zentarix.client.common.model.CameraEventEntity;
import com.zentarix.sdk.network.data.v5.EventsFilter;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Both sources are flows, and each emission carries a whole list rather than a single item.
 */
public interface CameraEventsRepository {

    /**
     * Предоставляет поток событий по фильтру.
     */
    Flow<List<CameraEventEntity>> requestEvents(EventsFilter filter);

    /**
     * Предоставляет список типов событий
     */
    Flow<List<String>> getTypesList();
}
