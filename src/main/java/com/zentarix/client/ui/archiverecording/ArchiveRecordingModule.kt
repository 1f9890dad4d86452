/*
 * Registers with Koin one shared ArchiveRecordingInteractorImpl, bound under the
 * ArchiveRecordingModeRepository type imported as ArchiveRecordingInteractor.
 */
package com.zentarix.client.ui.archiverecording

import com.zentarix.client.model.usecases.ArchiveRecordingInteractorImpl
import settings.ArchiveRecordingModeRepository as ArchiveRecordingInteractor
import org.koin.dsl.module

val archiveRecordingModule = module {
    single<ArchiveRecordingInteractor> { ArchiveRecordingInteractorImpl() }
}
