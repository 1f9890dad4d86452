package com.zentarix.sdk.logger;

import java.io.File;

/**
 * Interface to get or archive logs
 */
public interface LogArchive {
    File getArchivedLogs(File file, int daysCount);

     File getCurrentLogFile();

    final class DefaultImpls {
        // uses 0 as the day count when bit 2 of the mask is set
        public static File getArchivedLogsWithDefaults(LogArchive archive, File file, int daysCount, int mask, Object handler) {
            // Any non-null handler always throws; only null is accepted.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getArchivedLogs");
            }
            // Other mask bits are ignored, e.g. mask 1 passes daysCount through unchanged.
            return archive.getArchivedLogs(file, (mask & 2) != 0 ? 0 : daysCount);
        }
    }
}
