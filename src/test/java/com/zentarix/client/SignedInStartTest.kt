/*
 * Checks that a cached sign-in makes the splash screen go straight to the main screen.
 */
package com.zentarix.client

import com.zentarix.client.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start of an app whose sign-in is cached: the splash opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class SignedInStartTest : StandInAppTest() {
    @Test
    fun signedInStartOpensMainScreen() {
        // Signs in and lets the cloud go quiet before the splash starts.
        signIn()
        assertEquals(MainActivity::class.java.name, startedAfterSplash())
    }
}
