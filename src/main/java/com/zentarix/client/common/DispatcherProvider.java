package com.zentarix.client.common;

import kotlinx.coroutines.m0_2;

/**
 * Callers take dispatchers from here, so implementations decide which threads run the work.
 */
public interface DispatcherProvider {

    m0_2 getMainDispatcher();

    m0_2 getIoDispatcher();
}
