package settings;

import java.util.concurrent.TimeUnit;

public interface AutoUpdateController {
    /**
     * Включает автообновление изображения с камеры с переданным интервалом в миллисекундах.
     *
     * @param cameraId       идентификатор камеры
     * @param updateInterval интервал автообновления в миллисекундах.
     */
    void setAutoUpdateEnabled(String cameraId, long updateInterval);

    /**
     * Выключает автообновление изображения с камеры.
     */
    void setAutoUpdateDisabled(String cameraId);

    /**
     * Helper for callers that omit updateInterval: it picks the interval from the mask bit and
     * forwards to the controller.
     */
    final class AutoUpdateControllerDefaults {
        /**
         * Вызывает {@link AutoUpdateController#setAutoUpdateEnabled(String, long)}; если в маске
         * установлен бит 2, используется интервал по умолчанию (10 с).
         */
        public static void setAutoUpdateEnabledDefault(AutoUpdateController controller, String cameraId,
                long updateInterval, int defaultsMask, Object superCall) {
            // A non-null superCall cannot be routed through this helper, so the call fails before
            // reaching the controller.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAutoUpdateEnabled");
            }
            // With bit 2 set, as in mask 2 or 3, updateInterval is ignored and 10000 ms is passed;
            // otherwise the caller's value is passed unchanged.
            controller.setAutoUpdateEnabled(cameraId,
                    (defaultsMask & 2) != 0 ? TimeUnit.SECONDS.toMillis(10L) : updateInterval);
        }
    }
}
