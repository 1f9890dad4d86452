/*
 * Lists two loader kinds: a static one and an animated one.
 */
package com.zentarix.client.ui.events;

public enum LoaderType {
    STATIC_LOADER,
    ANIMATION_LOADER
}
