/*
 * Three singleton progress states: idle, loading and done.
 */
package com.zentarix.client.ui

sealed class ProgressState {
    object IdleState : ProgressState()
    object LoadingState : ProgressState()
    object DoneState : ProgressState()
}
