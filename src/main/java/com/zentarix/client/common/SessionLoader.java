/*
 * A Kotlin suspend function as Java sees it: loads AfterLoginData through the Continuation and
 * returns the result or a suspension marker.
 */
package com.zentarix.client.common;

import kotlin.coroutines.Continuation;

import app.archive.AfterLoginData;

public interface SessionLoader {
    Object loadSession(Continuation<? super AfterLoginData> continuation);
}
