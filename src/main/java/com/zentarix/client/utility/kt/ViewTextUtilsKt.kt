/*
 * Kotlin helpers exposed to Java under one class name: mirroring an AsyncLiveData into a new
 * mutable one, path and extension parsing over both slash styles, bolding of search matches,
 * masking, visibility and a one-time Koin startup.
 */
@file:JvmName("ViewTextUtilsKt")

package com.zentarix.client.utility.kt

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.distinctUntilChanged
import approval.ApprovalChecker
import com.zentarix.client.di.appModule
import com.zentarix.client.di.getAppModule
import com.zentarix.client.di.getCameraModule
import com.zentarix.client.di.getNetworkModule
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.firebaseremoteconfig.firebaseRemoteConfigModule
import com.zentarix.client.ui.archiverecording.archiveRecordingModule
import com.zentarix.client.ui.recordingschedule.archiveScheduleModule
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.Camera
import app.livedata.AsyncLiveData
import app.livedata.MutableAsyncLiveData
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import java.util.regex.Pattern

/**
 * Each of the source's value, error and inProgress streams is de-duplicated and copied into a
 * fresh MutableAsyncLiveData, so the result emits only when a stream actually changes.
 */
fun <X> AsyncLiveData<X>.observeAllSources(): AsyncLiveData<X> {
    val mediatorLiveData = MutableAsyncLiveData<X>()
    mediatorLiveData.writableInProgress.observeForever{ onLoadingChanged(it)}
    value.distinctUntilChanged().observeForever{ postOutput(mediatorLiveData, it)}
    error.distinctUntilChanged().observeForever{ postError(mediatorLiveData, it)}
    inProgress.distinctUntilChanged().observeForever{ postLoading(mediatorLiveData, it)}
    return mediatorLiveData
}

private fun onLoadingChanged(it: Boolean?) {
    // no action on loading changes
}

private fun <X> postOutput(output: MutableAsyncLiveData<X>, it: X?) {
    output.writableValue.value = it
}

private fun <X> postError(output: MutableAsyncLiveData<X>, it: NetworkError?) {
    output.writableError.value = it
}

private fun <X> postLoading(output: MutableAsyncLiveData<X>, it: Boolean?) {
    output.writableInProgress.value = it
}

/**
 * Keeps what follows the last separator, e.g. "a/b/photo.jpg" gives "photo.jpg"; with no separator
 * the index is -1 and the whole string is returned.
 */
fun String?.fileName(): String? {
    this ?: return null
    return substring(separatorIndex() + 1)
}

fun String?.baseName(): String? {
    var s = fileName() ?: return null
    // strips the extension from the file name, if there is one
    val dotIndex = s.lastIndexOf(".")
    s = s.run {
        if (separatorIndex() > dotIndex) {
            -1
        } else {
            dotIndex
        }
    }.takeIf {
        it != -1
    }
        ?.let {
            s.substring(0, it)
        } ?: s
    return s
}

fun hasPtz(camera: Camera) = !camera.ptzFeatures.isEmpty()

fun String.htmlToSpanned() = UiHelper.toColoredSpanned(this)

@JvmOverloads
fun highlightMatches(
    source: String,
    subString: String,
    ignoreCase: Boolean = true
): CharSequence {
    val pattern = if (ignoreCase) {
        Pattern.compile(subString, Pattern.LITERAL or Pattern.CASE_INSENSITIVE)
    } else {
        Pattern.compile(subString, Pattern.LITERAL)
    }
    val matcher = pattern.matcher(source)
    val result = SpannableString(source)
    var matcherStart = 0
    // An empty pattern matches at every index with zero length, so without the isNotEmpty check
    // matcherStart would never advance. Each search starts at the previous match end, so "aaaa"
    // with "aa" bolds 0 to 2 and 2 to 4.
    while (subString.isNotEmpty() && matcher.find(matcherStart)) {
        matcher.toMatchResult().apply {
            matcherStart = end()
            result.setSpan(StyleSpan(Typeface.BOLD), start(), end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return result

}

fun CharSequence?.safeLength() = this?.length ?: 0

/**
 * The larger of the last '/' and last '\\' positions, or -1 when neither occurs.
 */
private fun String.separatorIndex() = lastIndexOf("/").coerceAtLeast(lastIndexOf("\\"))

/**
 * Keeps the last ix characters behind four asterisks, e.g. "123456" with 4 gives "****3456"; an ix
 * past the length keeps the whole string, and a null receiver gives just "****".
 */
fun String?.maskPrefix(ix: Int) =
    "****" + this?.run { this.slice((length - minOf(ix, length)) until length) }
        .orEmpty()

fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

@Suppress("CheckResult")
@Synchronized
fun Context.startKoin(){
    if(GlobalContext.getOrNull() == null){
        val koin = startKoin {
            androidContext(applicationContext)
            modules(
                listOf(
                    getAppModule(),
                    getNetworkModule(),
                    getCameraModule(),
                    firebaseRemoteConfigModule,
                    archiveRecordingModule,
                    archiveScheduleModule,
                    appModule
                )
            )
        }.koin
        // The approval check is resolved from the new container, and the OTP login feature, if the
        // registry provides one, is initialised only when approved.
        val isApproved = koin.get<ApprovalChecker>().isApproved()
        if (isApproved) {
            FeatureRegistry.getOtpLoginFeature()?.init()
        }
    }
}
