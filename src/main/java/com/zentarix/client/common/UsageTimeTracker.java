/*
 * Three commands, none returning a value, that update, invalidate or unset a tracked usage time.
 */
package com.zentarix.client.common;

public interface UsageTimeTracker {

    void updateUsageTime();

    void invalidateUsageTime();

    void unsetUsageTime();
}
