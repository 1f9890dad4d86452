/*
 * Defines the wired connection's four steps in a fixed order. TurnOffPowerScreen indexes its title
 * and message arrays by a step's ordinal.
 */
package com.zentarix.client.ui.wizard.methods.wired

/** The steps of the wired connection, in the order of the legacy wizard's step indexes. */
enum class WiredConnectionStep {
    TURN_OFF_POWER,
    CONNECT_ETHERNET,
    TURN_ON_POWER,
    CONNECTING
}

fun wiredConnectionSteps(): List<WiredConnectionStep> = WiredConnectionStep.values().toList()
