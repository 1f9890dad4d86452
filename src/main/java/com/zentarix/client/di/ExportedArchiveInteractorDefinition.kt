/*
 * Koin factory that exposes a dependency-free ExportedArchiveInteractorImpl under the settings
 * ExportedRecordsRepository type, so callers resolve it through that interface.
 */
package com.zentarix.client.di

import com.zentarix.client.model.usecases.ExportedArchiveInteractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.ExportedRecordsRepository

internal object ExportedArchiveInteractorDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportedRecordsRepository {
        return ExportedArchiveInteractorImpl()
    }
}
