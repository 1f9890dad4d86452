package com.zentarix.client.wizard

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older flow: a typed serial number the cloud knows, the wired steps, the new camera listed. */
@RunWith(RobolectricTestRunner::class)
class TypedSerialTest : WizardTestBase() {
    @Test
    fun typedSerialAddsCamera() {
        submitTypedCode("ZXSN0001")
        followOlderWiredSteps("Stand-in Wired")
    }
}
