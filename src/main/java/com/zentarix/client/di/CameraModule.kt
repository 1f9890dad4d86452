/*
 * Koin module that keeps one shared VersionInfoRepository for the app and builds a new
 * SoftwareUpdateControllerViewModel on each request.
 */
package com.zentarix.client.di

import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.SoftwareUpdateControllerViewModel
import com.zentarix.client.ui.VersionInfoRepository
import org.koin.dsl.module

private val cameraModule = module {
    single {
        VersionInfoRepository()
    }

    // The CameraContext must be passed as a parameter when the view model is requested; the
    // repository comes from the singleton above.
    factory { (context: CameraContext) ->
        SoftwareUpdateControllerViewModel(context, get<VersionInfoRepository>())
    }
}

fun getCameraModule() = cameraModule
