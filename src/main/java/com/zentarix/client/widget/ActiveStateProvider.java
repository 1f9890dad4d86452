package com.zentarix.client.widget;

/**
 * Interface that represent logic to track active state of something
 */
public interface ActiveStateProvider {
    /**
     * Reports whether the tracked object is active at the moment of the call.
     */
    boolean isActive();
}
