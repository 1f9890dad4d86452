package app.livedata

import androidx.lifecycle.Observer

/** Реализация [MutableAsyncLiveData], которая позволяет наблюдать за [AsyncLiveData] источниками. */
class ObservedLiveData<T> : MutableAsyncLiveData<T>() {

  /**
   * Errors and progress are copied into this object. Values reach only onValueChanged.
   */
  fun <S> observeSource(source: AsyncLiveData<S>, onValueChanged: Observer<in S>) {

    source.error.observeForever { mutableError.value = it }
    source.value.observeForever(onValueChanged)
    source.inProgress.observeForever { mutableInProgress.value = it }
  }
}
