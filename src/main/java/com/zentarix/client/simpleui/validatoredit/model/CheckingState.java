/*
 * State with a single shared instance that marks a validation in progress.
 */
package com.zentarix.client.simpleui.validatoredit.model;

public final class CheckingState extends ValidationState {

    public static final CheckingState INSTANCE = new CheckingState();

    private CheckingState() {
    }
}
