/*
 * A single-method interface, so a Kotlin lambda can stand for it.
 */
package com.zentarix.feature.banner.ui

/**
 * What a banner's action is given so that it can take the banner off the screen.
 */
fun interface Dismissable {
    fun dismiss()
}
