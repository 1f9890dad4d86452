/*
 * Exposes a lifecycle-bound coroutine scope through getSource.
 */
package app.livedata;

import androidx.lifecycle.LifecycleCoroutineScope;

public interface LiveDataProvider {
    LifecycleCoroutineScope getSource();
}
