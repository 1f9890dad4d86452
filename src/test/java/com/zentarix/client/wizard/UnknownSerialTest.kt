/*
 * Submits NOSUCH01 through the legacy manual code input. The test passes only if the next started
 * activity is exactly WiredCameraSerialNotFound, because next(type) asserts the class.
 */
package com.zentarix.client.wizard

import com.zentarix.client.ui.wizard.methods.wired.WiredCameraSerialNotFound
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older flow: a serial number the cloud doesn't know shows the not-found screen. */
@RunWith(RobolectricTestRunner::class)
class UnknownSerialTest : WizardTestBase() {
    @Test
    fun unknownSerialShowsNotFound() {
        submitTypedCode("NOSUCH01")
        next(WiredCameraSerialNotFound::class.java)
    }
}
