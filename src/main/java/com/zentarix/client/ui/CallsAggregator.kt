package com.zentarix.client.ui

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Класс, агрегирующий ответ от списка колов [NetworkCall] в один ответ:
 *  - если все колы [CallStatus.SUCCEEDED], то метод [onChanged] у callback вызывается один раз
 *    с кодом [CallStatus.SUCCEEDED]
 *  - любой другой статус передаётся в callback при первом его появлении, повторные такие же статусы игнорируются
 *  - если call завершился с [CallStatus.FAILED], то незавершённые колы отменяются
 */
class CallsAggregator<T>(private val calls: List<NetworkCall<T>>,
                         private val callback: CallStatusListener<T>)
    : CallStatusListener<T>, KoinComponent {

    companion object {
        /**
         * Подождать все колы единовременно и агреггировать результаты
         * @param calls список колов, результаты которых надо обработать
         */
        suspend fun <T> awaitAll(calls: List<NetworkCall<T>>): List<T> =
            suspendCoroutine { continuation ->
                val ref = Ref.ObjectRef<CallsAggregator<T>>()
                // The reference is filled before start(), so a call that reports during enqueue
                // can already reach the aggregator's results.
                CallsAggregator(calls, ContinuationCallback(continuation, ref)).also { ref.element = it }.start()
            }

        private class ContinuationCallback<T>(private val continuation: Continuation<List<T>>,
                                              private val ref: Ref.ObjectRef<CallsAggregator<T>>)
            : CallStatusListener<T> {
            override fun onChanged(c: NetworkCall<T>?, callStatus: CallStatus, data: T?, error: NetworkError?) {
                when (callStatus) {
                    // A FAILED status without an error throws IllegalStateException here instead
                    // of resuming.
                    CallStatus.FAILED -> continuation.resumeWithException(checkNotNull(error) { "unknown error occurred" })
                    CallStatus.SUCCEEDED -> continuation.resume(ref.self.results)
                    else -> {}
                }
            }
        }

        private val <T> Ref.ObjectRef<CallsAggregator<T>>.self: CallsAggregator<T>
            get() = this.element!!
    }

    private val logger: Logger by inject()

    /**
     * Результаты с каждого call
     */
    private val results = arrayListOf<T>()

    /**
     * Статусы каждого колла
     */
    private val statusByCall = HashMap(calls.associateWith { null as CallStatus? })

    private fun allSucceeded(callStatus: CallStatus) =
        callStatus == CallStatus.SUCCEEDED &&
            statusByCall.values.all { it.isSucceeded }

    private val CallStatus?.isSucceeded
    get() = this == CallStatus.SUCCEEDED

    /**
     * Запустить выполнение всех колов
     */
    fun start() {
        // With an empty list every call has succeeded, so the single SUCCEEDED fires at once.
        if (calls.isEmpty()) callback.onChanged(null, CallStatus.SUCCEEDED, null, null)
        calls.forEach { it.enqueue(this) }
    }

    init {
        // Runs after the property initializers above, so logger and statusByCall are already set.
        logger.log("initialized, calls count: ${statusByCall.size}")
    }

    override fun onChanged(c: NetworkCall<T>?, callStatus: CallStatus, data: T?, error: NetworkError?) {
        c ?: run { logger.log("null call, ignored"); return }

        val isSuccessCall = callStatus.isSucceeded
        // Computed before this status is stored, so it is true only when every call had already
        // succeeded; a later SUCCEEDED is then dropped instead of firing the callback twice.
        val isTotalSuccess = allSucceeded(callStatus)
        // Compares against every call's status, not only this one: a second FAILED from another
        // call is ignored.
        val isAlreadyFired = !isSuccessCall && statusByCall.values.any { it == callStatus }

        if (isAlreadyFired || isTotalSuccess) {
            logger.log("status already fired: '$callStatus', ignored call: $c")
            return
        }

        statusByCall[c] = callStatus

        if (callStatus == CallStatus.SUCCEEDED) {
            // Results keep completion order, not the order of the calls list.
            @Suppress("UNCHECKED_CAST")
            results.add(data as T)
        }

        when {
            isSuccessCall -> {
                // Checked again after storing, so the last call to succeed fires the single
                // SUCCEEDED callback.
                if (allSucceeded(callStatus)) {
                    logger.log("accumulated: '$callStatus', call: $c")
                    callback.onChanged(c, callStatus, data, error)
                } else {
                    logger.log("not accumulated yet: '$callStatus', ignored call: $c")
                }
            }
            else -> {
                if (callStatus == CallStatus.FAILED) { // если хоть один колл отвалился, то все остальные дергаем cancel()
                    logger.log("call '$callStatus', cancel other calls")
                    // Calls with no status yet (null) are cancelled too.
                    statusByCall.filter { !(it.value?.isCompleted() ?: false) }.keys.forEach { it.cancel() }
                }
                logger.log("notify with status: '$callStatus', first call: $c")
                callback.onChanged(c, callStatus, data, error)
            }
        }
    }
}
