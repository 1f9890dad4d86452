/*
 * Robolectric checks of the app's start path and of password sign-in, built on the app, Koin
 * container and helpers that StandInAppTest provides.
 */
package com.zentarix.client

import com.zentarix.client.ui.signin.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start: App, then the launcher's splash, which opens sign-in or the main screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StandInAppTest() {
    @Test
    fun signedOutStartOpensSignIn() {
        assertTrue(app is App)
        assertEquals(LoginActivity::class.java.name, startedAfterSplash())
    }

    @Test
    fun passwordSignInIsAcceptedAndAWrongPasswordRefused() {
        // Sign-in goes through settings.AuthRepository, but the state is read from the model's
        // AuthRepository, so the test also checks that the two agree.
        val signIn = koin.get<settings.AuthRepository>()
        val authState = koin.get<com.zentarix.client.model.data.AuthRepository>().authStateLiveData

        signIn.logInUsingPassword("demo@example.com", "wrong-password")
        settle()
        assertEquals(false, authState.value.value)
        assertTrue(authState.error.value != null)

        // The right password comes after the wrong one, so this also checks that a refusal doesn't
        // block a later successful sign-in.
        signIn.logInUsingPassword("demo@example.com", "demo-password")
        settle()
        assertEquals(true, authState.value.value)
    }
}
