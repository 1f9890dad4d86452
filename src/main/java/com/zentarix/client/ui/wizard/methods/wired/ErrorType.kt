/*
 * Separates timeout failures from every other error, which falls under DEFAULT.
 */
package com.zentarix.client.ui.wizard.methods.wired

enum class ErrorType {
	TIMEOUT,
	DEFAULT
}
