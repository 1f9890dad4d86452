/*
 * Extends AppStateProvider with a setter, so the holder can change the app state that observers
 * read as LiveData.
 */
package com.zentarix.client.model.data

import androidx.lifecycle.LiveData
import com.zentarix.client.common.AppState2
import com.zentarix.client.common.AppStateProvider

interface MutableAppLifeCycleRepository : AppStateProvider {
  override val appStateLiveData: LiveData<AppState2>
  fun setAppState(appState: AppState2)

}
