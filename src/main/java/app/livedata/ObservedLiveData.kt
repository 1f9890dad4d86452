package app.livedata

import androidx.lifecycle.Observer
import com.zentarix.sdk.network.data.error.NetworkError

/** Реализация [MutableAsyncLiveData], которая позволяет наблюдать за [AsyncLiveData] источниками. */
class ObservedLiveData<T> : MutableAsyncLiveData<T>() {

  /** Removes the observers that observeSource added, one entry a source. */
  private val removers = ArrayList<() -> Unit>()

  /**
   * Errors and progress are copied into this object. Values reach only onValueChanged. The
   * observers stay until [removeSources].
   */
  fun <S> observeSource(source: AsyncLiveData<S>, onValueChanged: Observer<in S>) {

    val onError = Observer<NetworkError?> { mutableError.value = it }
    val onProgress = Observer<Boolean?> { mutableInProgress.value = it }
    source.error.observeForever(onError)
    source.value.observeForever(onValueChanged)
    source.inProgress.observeForever(onProgress)
    removers += { source.error.removeObserver(onError); source.value.removeObserver(onValueChanged); source.inProgress.removeObserver(onProgress) }
  }

  /** Stops observing every source, for an owner that is discarded. */
  fun removeSources() {
    removers.forEach { it() }
    removers.clear()
  }
}
