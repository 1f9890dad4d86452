package com.zentarix.client.common;

public interface UsageTimeTracker {

    void updateUsageTime();
}
