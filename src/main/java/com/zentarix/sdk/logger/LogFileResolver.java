package com.zentarix.sdk.logger;

import java.io.File;

/**
 * Interface to resolve the type of log files
 */
public interface LogFileResolver {
    /**
     * Classifies a file as archived log, plain text log, or not a log.
     */
    LogType resolveType(File file);

    String getTag();
}
