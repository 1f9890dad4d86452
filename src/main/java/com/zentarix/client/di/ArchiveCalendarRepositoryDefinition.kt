/*
 * Returns a new ArchiveCalendarRepositoryImpl for the ArchiveCalendarRepository type; it takes
 * nothing from the scope and ignores any parameters.
 */
package com.zentarix.client.di

import com.zentarix.client.model.data.ArchiveCalendarRepositoryImpl
import settings.ArchiveCalendarRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val ArchiveCalendarRepositoryDefinition: Function2<Scope, ParametersHolder, ArchiveCalendarRepository> = { _, _ ->
    ArchiveCalendarRepositoryImpl()
}
