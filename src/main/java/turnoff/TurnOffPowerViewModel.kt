package turnoff

/** The turn-off step's screen view model, under the name the connecting screen gives it. */
typealias TurnOffPowerViewModel = screen.TurnOffPowerScreenViewModel
