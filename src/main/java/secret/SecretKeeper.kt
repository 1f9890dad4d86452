/*
 * Contract for masking secrets in text; map returns the text to log.
 */
package secret

/**
 * Hides the secrets (passwords, tokens) in a string before it is logged.
 */
interface SecretKeeper {
    fun map(src: String): String
}
