package app.livedata

import androidx.lifecycle.Observer
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** Приостанавливает выполнение корутины до получения первого значения [AsyncLiveData] */
suspend fun <X> AsyncLiveData<X>.awaitFirstResult(): X {
  // Resumes once, with the first non-null value or the first non-null error, whichever comes
  // first. Nulls are skipped. LiveData takes observers on the main thread only.
  return withContext(Dispatchers.Main) { suspendCoroutine { continuation ->
    var resumed = false
    var errorObserver: Observer<NetworkError?>? = null

    val observer = object : Observer<X?> {
      override fun onChanged(it: X?) {
        if (it != null) {
          value.removeObserver(this)
          errorObserver?.let { o -> error.removeObserver(o) }

          // observeForever may call back during subscription. The flag stops a second resume,
          // which would throw IllegalStateException.
          if (!resumed) {
            resumed = true
            continuation.resume(it)
          }
        }
      }
    }

    value.observeForever(observer)
    val observerError = object : Observer<NetworkError?> {
      override fun onChanged(it: NetworkError?) {
        if (it != null) {
          error.removeObserver(this)
          if (resumed) {
            return
          }

          resumed = true
          continuation.resumeWithException(it)
        }
      }
    }

    if (!resumed) {
      errorObserver = observerError
      error.observeForever(observerError)
    }
  } }
}

/** Приостанавливает выполнение корутины до получения данных из [AsyncLiveData] */
suspend fun <X> AsyncLiveData<X>.awaitData(): X? {
  return when {
    // With no current value, the first non-null result is enough.
    value.value == null -> awaitFirstResult()
    else -> {
      return withContext(Dispatchers.Main) { suspendCoroutine { continuation ->
        var counter = 0
        var resumed = false
        // Captured before subscribing, so the replayed old error can be told apart from a new one.
        val hadError = hasError()
        var afterErrorCounter = 0
        var errorObserver: Observer<NetworkError?>? = null

        val observer = object : Observer<X?> {
          override fun onChanged(it: X?) {
            if (continuation.context.isActive) {
              if (resumed) {
                return
              }

              // observeForever replays the current value first as counter 1. The next change
              // (counter 2) resumes, even if it is null.
              if (++counter > 1) {
                resumed = true
                value.removeObserver(this)
                errorObserver?.let { o -> error.removeObserver(o) }
                continuation.resume(it)
              }
            }
          }
        }

        value.observeForever(observer)
        error.observeForever(object : Observer<NetworkError?> {
          override fun onChanged(it: NetworkError?) {
            if (continuation.context.isActive) {
              if (it == null) {
                return
              }
              if (resumed) {
                return
              }
              // уже имевшаяся ошибка приходит сразу при подписке и пропускается
              if (hadError && afterErrorCounter <= 0) {
                afterErrorCounter++
                return
              }
              error.removeObserver(this)
              value.removeObserver(observer)
              resumed = true
              continuation.resumeWithException(it)
            }
          }
        }.also { errorObserver = it })
      } }
    }
  }
}

/** Проверяет наличие значения у [AsyncLiveData] */
fun AsyncLiveData<*>.hasData(): Boolean {
  return value.value != null
}

/** Проверяет наличие ошибки у [AsyncLiveData] */
fun AsyncLiveData<*>.hasError(): Boolean {
  return error.value != null
}

/** Возвращает флаг процесса у [AsyncLiveData] */
val AsyncLiveData<*>.isLoading: Boolean
  get() = inProgress.value ?: false

/** Уведомляет о получении данных или ошибки у [AsyncLiveData] */
fun AsyncLiveData<*>.finishOnResult(finishCallback: () -> Unit) {
  var resumed = false
  val hadData = value.value != null

  // счётчик обновлений: если данные уже были, то первое срабатывание
  // (текущее значение, передаваемое сразу при подписке) пропускается
  var afterSuccessCounter = if (hadData) 0 else 1

  // Any change counts as a result here, including null.
  val observer = object : Observer<Any?> {
    override fun onChanged(it: Any?) {
      when {
        resumed -> return
        (++afterSuccessCounter > 1) -> {
          value.removeObserver(this)
          resumed = true
          finishCallback()
        }
      }
    }
  }

  value.observeForever(observer)
  error.observeForever(object : Observer<NetworkError?> {
    override fun onChanged(it: NetworkError?) {
      // Only a non-null error finishes; null errors are ignored.
      if (it == null) {
        return
      }

      // Detaches before the resumed check, so a late error still unsubscribes.
      error.removeObserver(this)

      when {
        resumed -> return
        else -> {
          resumed = true
          finishCallback()
        }
      }
    }
  })
}
