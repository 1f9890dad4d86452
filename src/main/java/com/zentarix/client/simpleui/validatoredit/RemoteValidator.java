/*
 * Asynchronous server-side check of a text value, which can be cancelled.
 */
package com.zentarix.client.simpleui.validatoredit;

import com.zentarix.sdk.network.networkcall.NetworkCallState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface RemoteValidator {

    /**
     * Reports the outcome through `success` as a `NetworkCallState` that carries a Boolean.
     */
    void check(String text, Function1<? super NetworkCallState<Boolean>, Unit> success);

    void cancel();
}
