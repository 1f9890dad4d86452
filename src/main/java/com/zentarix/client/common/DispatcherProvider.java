/*
 * Supplies the coroutine dispatchers for main-thread work and for blocking I/O.
 */
package com.zentarix.client.common;

import kotlinx.coroutines.CoroutineDispatcher;

public interface DispatcherProvider {

    CoroutineDispatcher getMainDispatcher();

    CoroutineDispatcher getIoDispatcher();
}
