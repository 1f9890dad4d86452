/*
 * Values that LogFileResolver.resolveType returns: archived log, plain-text log, or neither.
 */
package com.zentarix.sdk.logger;

public enum LogType {
    ARCHIVED_LOG,
    PLAIN_TEXT_LOG,
    NOT_LOG
}
