/*
 * Something that exposes a text label through `getLabel`.
 */
package com.zentarix.client.simpleui.views;

public interface Labeled {

    String getLabel();
}
