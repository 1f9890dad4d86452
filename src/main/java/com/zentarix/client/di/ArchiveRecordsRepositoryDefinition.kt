/*
 * Koin factory for ArchiveRecordsRepository that constructs an ArchiveRecordsRepositoryImpl with
 * no dependencies; the scope and parameters only fit the definition signature.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.ArchiveRecordsRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.zentarix.client.model.data.ArchiveRecordsRepository

internal object ArchiveRecordsRepositoryDefinition {
    operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): ArchiveRecordsRepository {
        return ArchiveRecordsRepositoryImpl()
    }
}
