/*
 * Base for background tasks that record 16-bit mono audio from the microphone and report to a PTT
 * callback. A subclass calls raiseThreadPriority and createAudioRecord on its worker thread, reads
 * from the returned recorder, and reaches the view through the notify methods. The view is held
 * weakly, so once it is gone the callbacks are dropped; the protected getters expose the sizing
 * values and the shared lock.
 */
package app.ptt

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Process
import logging.Logger
import java.lang.ref.WeakReference

abstract class BaseRecordTask(pttView: PttCallback, private val sampleRate: Int, private val frameSamples: Int, private val logger: Logger) :
    AsyncTask<Void, Void, Void>() {
    /**
     * One second of 16-bit mono audio at two bytes per sample; at 16000 Hz that is 32000 bytes,
     * and recordBufferSize is then 32000 × 15 = 480000 bytes.
     */
    private val bufferBytes = sampleRate * 2
    private val recordBufferSize = bufferBytes * RECORD_TIME_SEC
    private val viewRef = WeakReference(pttView)
    private val lock = Any()

    protected val sampleRateConst: Int get() = sampleRate
    protected val frameSamplesConst: Int get() = frameSamples
    protected val lockConst: Any get() = lock
    protected val recordBufferSizeConst: Int get() = recordBufferSize
    protected val bufferBytesConst: Int get() = bufferBytes

    /**
     * Returns a recorder that is already recording, or null when the minimum-size query fails or
     * the recorder does not initialize; the caller then owns it and must stop and release it.
     */
    protected fun createAudioRecord(): AudioRecord? {
        val audioRecord: AudioRecord
        logger.debug("Init audio record")
        var internalBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_MODE, AUDIO_ENCODING_FORMAT)
        if (internalBufferSize == AudioRecord.ERROR || internalBufferSize == AudioRecord.ERROR_BAD_VALUE || internalBufferSize == AudioRecord.ERROR_INVALID_OPERATION) {
            logger.warn("AudioRecord.getMinBufferSize returned error $internalBufferSize")
            return null
        }
        // Scales the platform minimum, so a minimum of 1280 bytes becomes 102400.
        internalBufferSize *= 80
        logger.debug("internalBufferSize for the sound recording in AudioRecord :$internalBufferSize")
        audioRecord = AudioRecord(AUDIO_SOURCE, sampleRate, CHANNEL_MODE, AUDIO_ENCODING_FORMAT, internalBufferSize)
        logger.debug("getAudioRecord 3")
        val state = audioRecord.state
        if (state != AudioRecord.STATE_INITIALIZED) {
            logger.warn("bad AudioRecord state $state")
            try {
                audioRecord.release()
            } catch (e: java.lang.Exception) {
                logger.warn("error releasing uninitialized AudioRecord")
            }
            return null
        }
        if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
            logger.debug("startRecording")
            audioRecord.startRecording()
        } else {
            logger.warn("failed to startRecording")
            audioRecord.release()
            return null
        }
        logger.debug("getAudioRecord 4")
        return audioRecord
    }

    protected fun raiseThreadPriority() {
        // Affects the calling thread, so it must run on the recording thread itself.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
    }

    protected fun notifyResult(isSuccess: Boolean, pttMode: PttMode) {
        viewRef.get()?.onPttFinished(isSuccess, pttMode)
    }

    protected fun notifyStarted() {
        viewRef.get()?.onPttStarted()
    }

    /**
     * Reports to the callback's onPttError.
     */
    protected fun notifyFinished() {
        viewRef.get()?.onPttError()
    }

    protected fun updateProgress(progress: Int) {
        viewRef.get()?.onCountdown(progress)
    }

    private companion object {
        private val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC
        private val CHANNEL_MODE = AudioFormat.CHANNEL_IN_MONO
        private val AUDIO_ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private val RECORD_TIME_SEC = 15
    }
}
