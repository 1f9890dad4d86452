package devicewizard

/** The wizard's graph-scoped view model, under the name the connecting screen gives it. */
typealias DeviceConnectionWizardViewModel = wizard.ConnectionWizardViewModel
