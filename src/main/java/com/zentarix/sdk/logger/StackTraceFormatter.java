package com.zentarix.sdk.logger;

/**
 * Interface for converting stack trace to string
 */
public interface StackTraceFormatter {
    /**
     * Builds one string from the message and the given stack frames.
     */
    String format(String message, StackTraceElement[] stack);
}
