/*
 * Groups four LiveData streams that describe one asynchronous load: a progress flag, the loaded
 * value, the last NetworkError and a combined NetworkCallState. Each mutable holder is paired with
 * a read-only view of the same object, so writers and observers share one state. The mutable
 * getters let any code write, while the state holder's getter is limited to subclasses and this
 * package.
 */
package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.networkcall.NetworkCallState;

public abstract class AsyncLiveData<T> {
    private final androidx.lifecycle.MutableLiveData<Boolean> mutableInProgress = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<T> mutableValue = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<NetworkError> mutableError = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.MutableLiveData<NetworkCallState<T>> mutableState = new androidx.lifecycle.MutableLiveData<>();

    /**
     * These are upcasts of the same instances, not copies, so a value set on the mutable field
     * reaches observers of these.
     */
    private final LiveData<Boolean> inProgress = mutableInProgress;
    private final LiveData<T> value = mutableValue;
    private final LiveData<NetworkError> error = mutableError;
    private final LiveData<NetworkCallState<T>> state = mutableState;

    public final LiveData<NetworkError> getError() {
        return error;
    }

    public final LiveData<T> getValue() {
        return value;
    }

    /** The same LiveData as getValue(), under the name most callers read it by. */
    public final LiveData<T> getLiveData() {
        return value;
    }

    public LiveData<NetworkCallState<T>> getState() {
        return state;
    }

    public final MutableLiveData<NetworkError> getMutableError() {
        return mutableError;
    }

    public final MutableLiveData<Boolean> getMutableInProgress() {
        return mutableInProgress;
    }

    public final MutableLiveData<T> getMutableValue() {
        return mutableValue;
    }

    protected final MutableLiveData<NetworkCallState<T>> getMutableState() {
        return mutableState;
    }

    public final LiveData<Boolean> getInProgress() {
        return inProgress;
    }

    @Override
    public String toString() {
        // isLoading is an extension from this package; each part reads the current value, so
        // holders never set print null.
        return "AsyncLiveData:isInProgress = " + LiveDataExtensionsKt.isLoading(this) + ", error = " + getMutableError().getValue() + ", value = " + getValue().getValue() + ",state = "+getState().getValue();
    }
}
