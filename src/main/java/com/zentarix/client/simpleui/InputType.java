/*
 * The kinds of text an input field can be set to accept.
 */
package com.zentarix.client.simpleui;

public enum InputType {
    TEXT,
    EMAIL,
    PASSWORD
}
