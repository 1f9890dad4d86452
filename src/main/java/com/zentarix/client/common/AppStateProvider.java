package com.zentarix.client.common;

import androidx.lifecycle.LiveData;

public interface AppStateProvider {

    /**
     * New observers get the current AppState2, then every later change.
     */
    LiveData<AppState2> getAppStateLiveData();
}
