package app.livedata;

import androidx.lifecycle.MutableLiveData;

import com.zentarix.sdk.network.data.error.NetworkError;

public class MutableAsyncLiveData<T> extends AsyncLiveData<T> {
    private final androidx.lifecycle.MutableLiveData<Boolean> mutableInProgress = getMutableInProgress();
    private final androidx.lifecycle.MutableLiveData<NetworkError> mutableError = getMutableError();
    private final androidx.lifecycle.MutableLiveData<T> mutableValue = getMutableValue();

    public final androidx.lifecycle.MutableLiveData<NetworkError> getWritableError() {
        return mutableError;
    }

    public final MutableLiveData<Boolean> getWritableInProgress() {
        return mutableInProgress;
    }

    public final MutableLiveData<T> getWritableValue() {
        return mutableValue;
    }

    public final void setError(NetworkError error) {
        mutableError.setValue(error);
    }

    public final void setInProgress(boolean isBusy) {
        mutableInProgress.setValue(isBusy);
    }

    public final void setValue(T value) {
        mutableValue.setValue(value);
    }

    {
        getMutableState();
    }
}
