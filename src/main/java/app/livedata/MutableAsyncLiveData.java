/*
 * Adds public setters for progress, error and value on top of AsyncLiveData, writing into the same
 * holders the base class exposes. The state holder gets no setter here.
 */
package app.livedata;

import androidx.lifecycle.MutableLiveData;

import com.zentarix.sdk.network.data.error.NetworkError;

public class MutableAsyncLiveData<T> extends AsyncLiveData<T> {
    /**
     * Field initialisers run after the superclass constructor, so these capture the base holders
     * it already created.
     */
    private final androidx.lifecycle.MutableLiveData<Boolean> writableInProgress = getMutableInProgress();
    private final androidx.lifecycle.MutableLiveData<NetworkError> writableError = getMutableError();
    private final androidx.lifecycle.MutableLiveData<T> writableValue = getMutableValue();

    public final androidx.lifecycle.MutableLiveData<NetworkError> getWritableError() {
        return writableError;
    }

    public final MutableLiveData<Boolean> getWritableInProgress() {
        return writableInProgress;
    }

    public final MutableLiveData<T> getWritableValue() {
        return writableValue;
    }

    public final void setError(NetworkError error) {
        // MutableLiveData.setValue must run on the main thread and throws IllegalStateException
        // otherwise.
        writableError.setValue(error);
    }

    public final void setInProgress(boolean isBusy) {
        writableInProgress.setValue(isBusy);
    }

    public final void setValue(T value) {
        writableValue.setValue(value);
    }

    {
        getMutableState();
    }
}
