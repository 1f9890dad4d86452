/*
 * Binds ExportDatesAvailabilityInteractor to a new ExportDatesAvailabilityInteractorImpl, needing
 * nothing from the scope and ignoring any parameters passed in.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.ExportDatesAvailabilityInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.ExportDatesAvailabilityInteractor

val ExportDatesAvailabilityDefinition: (Scope, ParametersHolder) -> ExportDatesAvailabilityInteractor =
    { _, _ -> ExportDatesAvailabilityInteractorImpl() }
