package com.zentarix.sdk.logger;

/**
 * Interface to print a log entry
 */
public interface LogPrinter {
    /**
     * Prints one entry; the stack is passed along with its message.
     */
    void print(int priority, String tag, String message, StackTraceElement[] stack);
}
