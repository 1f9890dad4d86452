/*
 * Exposes an app-wide coroutine scope tied to a lifecycle that follows the observed app state. The
 * private owner moves its registry to RESUMED on foreground, and to DESTROYED on background or
 * destroying, then stops observing. getSource builds a fresh owner when the app is in the
 * foreground again and the old lifecycle is destroyed, so scopes handed out earlier are cancelled
 * with their destroyed lifecycle.
 */
package app.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.coroutineScope
import com.zentarix.client.common.AppState2 as AppState
import com.zentarix.client.common.AppStateProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object AppLifecycleHolder : KoinComponent, LiveDataProvider {

  private class AppLifecycleOwner(appLifecycleRepo: AppStateProvider) : LifecycleOwner {

    private val registry = LifecycleRegistry(this)

    init {
      val observer = object : Observer<AppState?> {
        override fun onChanged(c: AppState?) {
          when (c) {
            // From INITIALIZED, ON_RESUME walks the registry up through CREATED and STARTED; later
            // foreground updates leave it at RESUMED.
            AppState.IN_FOREGROUND -> registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            AppState.DESTORYING, AppState.IN_BACKGROUND -> {
              when {
                // The guard keeps ON_DESTROY from being sent twice, and self-removal means this
                // owner never reacts again.
                registry.currentState != Lifecycle.State.DESTROYED -> {
                  registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

                  appLifecycleRepo
                      .appStateLiveData
                      .removeObserver(this)
                }
              }
            }
            else -> Unit
          }
        }
      }

      appLifecycleRepo.appStateLiveData.observeForever(observer)
    }

    override val lifecycle: Lifecycle
      get() = registry
  }

  private val appLifecycleRepoLazy = inject<AppStateProvider>()
  private val appLifecycleRepo
    get() = appLifecycleRepoLazy.value

  /**
   * Пересоздаётся при запросе scope, если приложение снова на переднем плане,
   * а прежний lifecycle уже перешёл в [Lifecycle.State.DESTROYED]
   */
  private var lifecycleOwner = AppLifecycleOwner(appLifecycleRepo)

  /**
   * Example: the app goes to the background, so the owner is destroyed; on return the state reads
   * IN_FOREGROUND, and the next call swaps in a new owner.
   */
  override fun getSource(): LifecycleCoroutineScope {
    // если приложение вернулось на передний план, а прежний lifecycle уничтожен,
    // то создаём новый
    if (appLifecycleRepo
            .appStateLiveData
            .value == AppState.IN_FOREGROUND &&
        lifecycleOwner
            .lifecycle
            .currentState == Lifecycle.State.DESTROYED
    ) {
      lifecycleOwner = AppLifecycleOwner(appLifecycleRepo)
    }

    return lifecycleOwner.lifecycle.coroutineScope
  }
}
