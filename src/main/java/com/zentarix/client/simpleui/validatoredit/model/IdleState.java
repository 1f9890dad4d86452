/*
 * State with a single shared instance that marks a validator with nothing pending.
 */
package com.zentarix.client.simpleui.validatoredit.model;

public final class IdleState extends ValidationState {

    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {
    }
}
