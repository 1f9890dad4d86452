/*
 * A barcode scanner view turns a scan into either a device model, looked up through the callback's
 * API service, or a serial number, decoded locally. Setting format picks the Recognizer and the
 * accepted barcode formats together and refreshes the hint. Each handled scan reports Processing
 * at once, then Recognized or Error on the main thread, from a coroutine scope tied to window
 * attachment. A callback must be set before the first scan arrives.
 */
package com.zentarix.client.ui.wizard.barcode

import android.content.Context
import android.util.AttributeSet

import com.extcam.cameraviewer.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.ui.wizard.barcode.scanbarcode.CornersView
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ZentarixViewFinderView
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.sdk.network.data.error.DeviceModelsError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.DeviceModel
import com.zentarix.sdk.network.service.v5.Api5Service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import scanformat.getScanFormatString
import serial.SerialNumberDecoder

class ZentarixScannerView(
    context: Context,
    attributeSet: AttributeSet
) : ZXingScannerView(context, attributeSet), ZXingScannerView.ResultHandler {
    /**
     * Supplies the API service used for device model lookups and receives each scan's outcome;
     * handleResult requires one to be set.
     */
    interface ScanCallback {
        val apiService: Api5Service?

        fun onResult(result: ScanResult)
    }

    sealed class ScanResult {
        object Processing : ScanResult()
        data class Error(val message: String) : ScanResult()
        data class Recognized(val result: RecognizedDevice) : ScanResult()
    }

    sealed class RecognizedDevice {
        data class Serial(val value: String) : RecognizedDevice()
        data class Model(val value: DeviceModel) : RecognizedDevice()
    }

    /**
     * Assigned in createViewFinderView; the init block already reads it, so that assignment must
     * happen before this class's initializers run.
     */
    private lateinit var viewFinder: ZentarixViewFinderView

    /**
     * The setter keeps recognizer and scanned formats in step: DeviceModel gives QR only, and
     * SerialNumber gives every format except AZTEC, DATA_MATRIX and MAXICODE. Any other value
     * leaves both unchanged but still refreshes the hint.
     */
    internal var format: ScanFormat = ScanFormat.DeviceModel
        set(value) {
            field = value

            when (value) {
                ScanFormat.DeviceModel -> {
                    recognizer = QrRecognizer()
                    setFormats(qrFormats)
                }

                ScanFormat.SerialNumber -> {
                    recognizer = SerialRecognizer()
                    setFormats(serialFormats)
                }

                else -> {
                    // do nothing
                }
            }
            updateViewFinderHint()
        }

    var callback: ScanCallback? = null

    /**
     * Starts as QrRecognizer to match the default DeviceModel format, just as the init block
     * starts with QR formats.
     */
    private var recognizer: Recognizer = QrRecognizer()

    init {
        setResultHandler(this)
        setFormats(qrFormats)
        updateViewFinderHint()
    }

    private fun updateViewFinderHint() {
        viewFinder.setViewFinderHintText(
            getScanFormatString(resources, R.string.wizard_sn_method_scan_barcode_hint, format)
        )
    }

    /**
     * Reports Processing synchronously, then one Recognized or Error later. This view resumes the
     * camera preview only after an error, not after a successful recognition.
     */
    override fun handleResult(rawResult: Result) {
        val callback = requireNotNull(callback) {
            "Provide callback and api service to get result"
        }

        callback.onResult(ScanResult.Processing)

        scope.launch {
            try {
                // Recognition runs on the IO dispatcher; results and errors are delivered on
                // Main. The callback is read again here, so a callback cleared in the meantime
                // gets nothing.
                val recognized = withContext(Dispatchers.IO) {
                    recognizer.recognize(rawResult)
                }
                this@ZentarixScannerView.callback?.onResult(
                    ScanResult.Recognized(recognized)
                )
            } catch (e: Exception) {
                // A null message, as from an exception built without one, becomes Unexpected
                // error.
                this@ZentarixScannerView.callback?.onResult(ScanResult.Error(e.message ?: "Unexpected error"))
                resumeCameraPreview(this@ZentarixScannerView)
            }
        }
    }

    override fun createViewFinderView(context: Context): IViewFinder {
        val view = ZentarixViewFinderView(context).apply {
            setCornersView(CornersView(context))
        }

        viewFinder = view

        return view
    }

    /**
     * Main-thread scope whose SupervisorJob keeps one failed launch from cancelling the others.
     */
    private var scope: CoroutineScope = createScope()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A scope cancelled on detach cannot start new work, so a fresh one is made when the view
        // is attached again.
        if (!scope.isActive) {
            scope = createScope()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        scope.cancel()
    }

    private fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private interface Recognizer {
        suspend fun recognize(result: Result): RecognizedDevice
    }

    private inner class QrRecognizer : Recognizer {
        override suspend fun recognize(result: Result): RecognizedDevice.Model {
            // If no callback or API service is set, the chain yields null and checkNotNull below
            // fails with Scan result is null.
            val deviceModel: DeviceModel? = try {
                callback?.apiService
                    ?.recognizeDeviceModel(result.text)
                    ?.executeAsync()
            } catch (e: Exception) {
                // Known lookup failures become localized messages; the thrown
                // IllegalStateException carries that text to handleResult, which reports it as an
                // Error.
                val message = when (e) {
                    is DeviceModelsError.UnrecognizedFormat -> context.getString(R.string.scan_to_add_unrecognized_format)
                    is DeviceModelsError.UnsupportedDevice -> context.getString(R.string.scan_to_add_unsupported_model)
                    is NetworkError -> {
                        context.getString(R.string.errNetwUnavailable)
                    }
                    else -> e.localizedMessage
                }

                throw IllegalStateException(message)
            }

            val finalDeviceModel = checkNotNull(deviceModel) {
                "Scan result is null"
            }

            return RecognizedDevice.Model(finalDeviceModel)
        }
    }

    private inner class SerialRecognizer : Recognizer, KoinComponent {
        /**
         * Resolved from Koin on first use, not when the recognizer is built.
         */
        private val barcodeService: SerialNumberDecoder by inject()

        override suspend fun recognize(result: Result): RecognizedDevice.Serial {
            // A null decode result becomes an IllegalStateException with the message Failed to
            // extract serial number.
            val serialNumber = barcodeService.decode(result)
                ?: error("Failed to extract serial number")
            return RecognizedDevice.Serial(serialNumber)
        }
    }

    companion object {
        private val excludedSerialFormats = setOf(
            BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.MAXICODE
        )

        /**
         * Subtracting the set from ALL_FORMATS keeps the remaining formats in their original
         * order.
         */
        private val serialFormats: List<BarcodeFormat> =
            ZXingScannerView.ALL_FORMATS - excludedSerialFormats

        private val qrFormats: List<BarcodeFormat> =
            listOf(BarcodeFormat.QR_CODE)
    }
}
