/*
 * Koin factory that returns a dependency-free ExportedArchiveRepositoryImpl as
 * ExportedArchiveRepository; the scope and parameter holder are unused but required by the
 * definition signature.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.ExportedArchiveRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.zentarix.client.model.data.ExportedArchiveRepository

internal object ExportedArchiveRepositoryDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportedArchiveRepository {
        return ExportedArchiveRepositoryImpl()
    }
}
