/*
 * Supplies Kotlin coroutine dispatchers through DispatcherProvider: the shared IO pool for
 * blocking work and the main-thread dispatcher for UI work, both taken directly from Dispatchers.
 */
package com.zentarix.client.utility;

import com.zentarix.client.common.DispatcherProvider;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Implements DispatcherProvider; each getter returns the Dispatchers value unchanged.
 */
public final class CoroutineDispatchers implements DispatcherProvider
{
    @Override
    public CoroutineDispatcher getIoDispatcher()
    {
        return Dispatchers.getIO();
    }
    
    @Override
    public CoroutineDispatcher getMainDispatcher()
    {
        return Dispatchers.getMain();
    }
}
