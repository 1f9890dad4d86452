/*
 * Common base type for the states that StateHolder stores and returns.
 */
package com.zentarix.client.simpleui.validatoredit.model

abstract class ValidationState
