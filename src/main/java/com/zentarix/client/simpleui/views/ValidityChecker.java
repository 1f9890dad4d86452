/*
 * Something that reports whether its current value is valid.
 */
package com.zentarix.client.simpleui.views;

public interface ValidityChecker {

    boolean isValid();
}
