/*
 * Immutable validation state that holds a number of seconds left to count down. Equality and hash
 * code use only `seconds`, so two instances with the same count are interchangeable as map keys or
 * when compared. For example, `new CountDownState(5)` equals another `new CountDownState(5)`, and
 * both hash to 5.
 */
package com.zentarix.client.simpleui.validatoredit.model;

public final class CountDownState extends ValidationState {

    private final int seconds;

    public CountDownState(int seconds) {
        this.seconds = seconds;
    }

    public final int getSeconds() {
        return this.seconds;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CountDownState)) {
            return false;
        }
        CountDownState o = (CountDownState) other;
        return this.seconds == o.seconds;
    }

    public int hashCode() {
        return this.seconds;
    }

    public String toString() {
        return "CountDownExtraState(seconds=" + this.seconds + ")";
    }
}
