/*
 * Turns network call status updates into separate live sources for state, in-progress flag, value
 * and error, and can relay those sources back to another status listener. One listener, built once
 * from a lambda, is shared by enqueueCall, postState and getStatusListener, so every route writes
 * the same four mutable sources taken from the base class. observeCall works the other way round:
 * it watches this object's published sources and forwards them to an outside listener until the
 * first value or error arrives.
 */
package com.zentarix.client.utility.kt

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import com.zentarix.sdk.network.networkcall.postVoidValue

open class BaseCall<T> : AsyncLiveData<T>() {
    /**
     * Posts the whole state first, then sets loading to true until the state's status is
     * completed; only Succeeded and Failed also feed the value or error source, while other states
     * change just state and loading.
     */
    private val statusListener = { status: NetworkCallState<T> ->
        stateLiveData.postValue(status)
        loadingLiveData.postValue(!status.status.isCompleted())

        when (status) {
            is NetworkCallState.Succeeded<*> -> valueLiveData.postValue(status.v)
            is NetworkCallState.Failed<*> -> errorLiveData.postValue(status.e)
            else -> {
            }
        }
    }.adopt()

    /**
     * Each access calls the base class getter again instead of caching the source.
     */
    private val valueLiveData: MutableLiveData<T>
        get() = getMutableValue()

    private val stateLiveData: MutableLiveData<NetworkCallState<T>>
        get() = getMutableState()

    private val loadingLiveData: MutableLiveData<Boolean>
        get() = getMutableInProgress()

    private val errorLiveData: MutableLiveData<NetworkError>
        get() = getMutableError()

    fun getStatusListener(): CallStatusListener<T> {
        return statusListener
    }

    /**
     * Replays a state through the shared listener without its payload: Succeeded becomes a void
     * value, Failed keeps only its error, and any other kind of state is ignored.
     */
    fun postState(state: NetworkCallState<*>) {
        with(statusListener) {
            when (state) {
                is NetworkCallState.Prepared<*> -> postPrepared()
                is NetworkCallState.Succeeded<*> -> postVoidValue()
                is NetworkCallState.Failed<*> -> postError(e = state.error)
                else -> {
                }
            }
        }
    }

    fun enqueueCall(call: NetworkCall<T>) {
        call.enqueue(statusListener)
    }

    fun observeCall(owner: LifecycleOwner?, listener: CallStatusListener<T>) {
        val preparedObserver = Observer<Boolean?> { prepared ->
            if (prepared == true) {
                listener.postPrepared()
            }
        }
        // Declared lateinit because removeObservers refers to both observers before they are
        // assigned; the local function reads them only when it runs, which is after assignment.
        lateinit var valueObserver: Observer<T>
        lateinit var errorObserver: Observer<NetworkError>

        // Detaches all observers once the call has delivered a value or an error.
        fun removeObservers() {
            inProgress.removeObserver(preparedObserver)
            value.removeObserver(valueObserver)
            error.removeObserver(errorObserver)
        }

        valueObserver = Observer { value ->
            listener.postValue(null, value)
            removeObservers()
        }
        errorObserver = Observer { error ->
            listener.postError(e = error)
            removeObservers()
        }

        // With no owner, observeForever ties the observers to no lifecycle, so they stay
        // registered until a value or error removes them.
        if (owner != null) {
            inProgress.observe(owner, preparedObserver)
            value.observe(owner, valueObserver)
            error.observe(owner, errorObserver)
        } else {
            inProgress.observeForever(preparedObserver)
            value.observeForever(valueObserver)
            error.observeForever(errorObserver)
        }
    }

}
