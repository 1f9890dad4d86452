/*
 * Registers a Koin module that binds CameraRecordingScheduleRepository, imported as
 * ArchiveScheduleInteractor, to one shared ArchiveScheduleInteractorImpl instance.
 */
package com.zentarix.client.ui.recordingschedule

import com.zentarix.client.model.usecases.ArchiveScheduleInteractorImpl
import settings.CameraRecordingScheduleRepository as ArchiveScheduleInteractor
import org.koin.dsl.module

val archiveScheduleModule = module {
    single<ArchiveScheduleInteractor> { ArchiveScheduleInteractorImpl() }
}
