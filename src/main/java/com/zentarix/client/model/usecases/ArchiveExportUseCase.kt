/*
 * Downloads an exported archive video: it loads the export record by id, follows its redirects by
 * hand so the access token is added only on hops to the original host, then queues the final url
 * with the system DownloadManager into the public Movies folder. The download manager, repository
 * and folder name all come from Koin injection.
 */
package com.zentarix.client.model.usecases

import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import app.device.AppFolderName
import app.extensions.awaitResponse
import com.zentarix.client.utility.appendAccessToken
import com.zentarix.client.model.data.ExportedArchiveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ArchiveExportUseCase() : KoinComponent {

    private val downloadManager: DownloadManager by inject()
    private val exportedArchiveRepository: ExportedArchiveRepository by inject()
    private val exportedArchiveSubPathProvider: AppFolderName by inject()

    // Follows Location headers by hand so the access token is appended at every hop
    // that stays on the host of the original url.
    private suspend fun resolveRedirects(uri: Uri): Uri {
        // Automatic redirects are off so that each Location header reaches the loop below.
        val httpClient = OkHttpClient.Builder().followRedirects(false).build()
        val originHost = uri.host
        var currentUri = uri.appendAccessToken()
        var currentResponse =
            httpClient.newCall(Request.Builder().url(currentUri.toString()).build()).awaitResponse()
        while (true) {
            val location = currentResponse.header("Location")
            if (location.isNullOrBlank()) {
                return currentUri
            }
            val locationUri = Uri.parse(java.net.URI(currentUri.toString()).resolve(location).toString())
            // A hop to another host gets no token, and if the first url has no host, no later hop
            // gets one.
            currentUri = if (originHost != null && locationUri.host.equals(originHost, ignoreCase = true)) {
                locationUri.appendAccessToken()
            } else {
                locationUri
            }
            currentResponse = httpClient.newCall(Request.Builder()
                .url(currentUri.toString()).build()).awaitResponse()
        }
    }

    suspend fun requestExport(recordId: String) = withContext(Dispatchers.IO) {
        val exportRecord = exportedArchiveRepository.getArchiveExportRecord(recordId)
        // A missing url throws IllegalStateException before any network call.
        val videoUrl = exportRecord.videoUrl ?: error("Video url is null")
        val uri = resolveRedirects(Uri.parse(videoUrl))
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_MOVIES,
            exportedArchiveSubPathProvider.value + uri.lastPathSegment)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("deprecation")
            request.allowScanningByMediaScanner()
        }
        // The queued download id is the value requestExport returns.
        downloadManager.enqueue(request)
    }
}
