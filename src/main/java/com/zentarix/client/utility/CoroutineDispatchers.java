package com.zentarix.client.utility;

import com.zentarix.client.common.DispatcherProvider;

import kotlinx.coroutines.h1_2;
import kotlinx.coroutines.m0_2;

/**
 * Implements DispatcherProvider; each getter returns the h1_2 value unchanged.
 */
public final class CoroutineDispatchers implements DispatcherProvider
{
    @Override
    public m0_2 getIoDispatcher()
    {
        return h1_2.c();
    }
    
    @Override
    public m0_2 getMainDispatcher()
    {
        return h1_2.b();
    }
}
