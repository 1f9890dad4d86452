/*
 * Declares a coroutine-style call that takes an email and a password and resumes with a Boolean.
 */
package settings;

import kotlin.coroutines.Continuation;

public interface PasswordVerifier {
    Object verifyUsingPassword(String email, String password, Continuation<? super Boolean> continuation);
}
