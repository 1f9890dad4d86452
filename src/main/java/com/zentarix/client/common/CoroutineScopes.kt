/*
 * Builds a new scope on the provider's IO or main dispatcher for each call; each scope has its own
 * SupervisorJob, so one failing child leaves its siblings running.
 */
package com.zentarix.client.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

fun DispatcherProvider.ioCoroutineScope() : CoroutineScope {
	return CoroutineScope(SupervisorJob() + ioDispatcher)
}

fun DispatcherProvider.mainCoroutineScope() : CoroutineScope {
	return CoroutineScope(SupervisorJob() + mainDispatcher)
}
