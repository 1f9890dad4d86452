/*
 * Abstract call that adds starting, cancelling and a status listener typed to T on top of
 * BaseCall.
 */
package com.zentarix.client.utility.kt;

import com.zentarix.sdk.network.networkcall.CallStatusListener;

public abstract class ObservableCall<T> extends BaseCall<T> {

    public abstract void start();

    public abstract void cancel();

    public abstract void setStatusListener(CallStatusListener<T> listener);

}
