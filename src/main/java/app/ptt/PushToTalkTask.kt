/*
 * Records a push-to-talk message, encodes it to Opus and streams it to directUrl as a chunked POST
 * while recording goes on. onPreExecute creates the frame queue and encoder and starts a sender
 * thread; doInBackground encodes each PCM frame into the queue, which the sender drains into the
 * upload session. When recording ends, stopSender stops and joins the sender, writes the frames
 * still queued, ends the body and finishes the session; finish or onCancelled then frees the
 * encoder and reports once. These steps share the base class lock.
 */
package app.ptt

import android.media.AudioRecord
import app.http.ChunkedRequest
import logging.Logger
import java.io.IOException
import java.net.URL
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import org.libopus.LibOPUS
import org.libopus.OpusEncoder

@Suppress("DEPRECATION")
class PushToTalkTask(
    pttView: PttCallback,
    private val directUrl: URL,
    private val pttMode: PttMode,
    sampleRate: Int,
    frameSamples: Int,
    private val joinTimeoutMs: Long,
    private val log: Logger
) :
    BaseRecordTask(pttView, sampleRate, frameSamples, log) {

    /**
     * Set by the first finish call so the result goes out once, though doInBackground and
     * onPostExecute both call finish.
     */
    private var finished = false
    /**
     * Set via requestStop and checked by the recording loop only after each complete frame.
     */
    private var stopRequested = false

    private val RESULT_ERR_NONE = 0
    private val RESULT_ERR_PENDING = 1
    private val RESULT_ERR_NO_RECORD = 2
    private val RESULT_ERR_ENCODE_FAILED = 3

    /**
     * Both start at PENDING in onPreExecute; recordResult becomes NONE when recording ends without
     * an encoding error, sendResult only after stopSender writes the end chunk.
     */
    private var recordResult = 0
    private var sendResult = 0
    private var recordedBytes = 0
    private var sentBytes = 0

    /**
     * Created in onPreExecute before the sender thread starts; the recorder adds to it and the
     * sender polls it.
     */
    private lateinit var frames: Queue<ByteArray>

    private var senderThread: Thread? = null
    private var uploadSession: ChunkedRequest.Session? = null
    private var encoder: OpusEncoder? = null
    private var audioRecord: AudioRecord? = null

    /**
     * Read on each pass of the sender thread's loop and set from another thread.
     */
    @Volatile
    private var senderStopping = false
    /**
     * Lets stopSender run its body once, whichever path calls it first.
     */
    private var senderStopped = false

    /**
     * The encoder is freed before the stop check, so every path releases it. Example: if the
     * session never opened, sendResult stays PENDING and onPttError fires even when frames were
     * recorded.
     */
    private fun finishRecord() {
        encoder?.let {
            LibOPUS.encoderDestroy(it)
            encoder = null
        }

        if (stopRequested) {
            return
        }

        if (recordResult != RESULT_ERR_NONE || sendResult != RESULT_ERR_NONE || recordedBytes <= 0) {
            log.debug("mPushToTalkTask error creating record: $recordedBytes, resultErrorCode=$recordResult, finishResultErrorCode=$sendResult")
            notifyFinished()
        } else {
            log.debug("Push To Talk Task no error in creating record: $sentBytes")
        }
    }

    /**
     * Runs finishRecord, then notifyResult with isStopRequested as the success flag.
     */
    private fun finish() {
        synchronized(lockConst) {
            if (!finished) {
                finished = true
                log.debug("mPushToTalkTask finished record in onPostExecute")
                finishRecord()
                notifyResult(isStopRequested, pttMode)
            }
        }

    }

    val isStopRequested: Boolean
        get() = stopRequested

    fun requestStop() {
        stopRequested = true
    }

    override fun onPreExecute() {
        notifyStarted()
        frames = ConcurrentLinkedQueue()
        if (encoder == null) {
            // Created only when none exists; finishRecord destroys it.
            encoder = LibOPUS.encoderCreateVoip(sampleRateConst, 1)
        }
        Thread({ runSender(this) }, "OpusSenderThread").also { senderThread = it }.start()

        recordedBytes = 0
        recordResult = RESULT_ERR_PENDING
        sendResult = RESULT_ERR_PENDING
    }

    override fun doInBackground(vararg arg0: Void?): Void? {
        // The whole recording holds the lock, so finish and onCancelled from other threads wait;
        // the finish calls below reenter it.
        synchronized(lockConst) {
            raiseThreadPriority()
            audioRecord = createAudioRecord()
            log.debug("record created")

            if (audioRecord != null) {
                var bytesRead = 0
                // One frame of 16-bit samples; 320 samples need 640 bytes.
                val frameData = ByteArray(frameSamplesConst * 2)

                var error = false
                var timeout = false
                val chunksCount = recordBufferSizeConst / frameSamplesConst * 100
                var chunksRead = 0
                // remaining seconds shown while recording a message
                var timerValue = 15

                while (!timeout) {
                    if (pttMode == PttMode.MESSAGE) {
                        updateProgress(timerValue)
                    }
                    // A read may return fewer bytes than asked, so reads continue at the offset
                    // until the frame is full.
                    bytesRead += audioRecord!!.read(frameData, bytesRead, frameSamplesConst * 2 - bytesRead)
                    if (bytesRead >= frameSamplesConst * 2) {
                        val encoded = ByteArray(frameSamplesConst)
                        // A size of zero or less aborts recording as an encoding failure.
                        val encodedSize = LibOPUS.encoderEncode(encoder, frameData, frameSamplesConst, encoded)
                        if (encodedSize <= 0) {
                            log.warn("error encoding frame to opus: $encodedSize")
                            error = true
                            break
                        }
                        val item = encoded.copyOfRange(0, encodedSize)
                        frames.add(item)
                        log.debug("frames++: ${frames.size}")

                        // Counts raw PCM bytes, not encoded ones; the timer and the MESSAGE length
                        // cap both use it.
                        recordedBytes += bytesRead
                        log.debug("$bytesRead / $recordedBytes bytes of audio recorded")

                        // Stop and cancel are seen only after a complete frame, so that frame is
                        // always queued.
                        if (isStopRequested || isCancelled) {
                            break
                        }

                        // Only MESSAGE recordings have a length cap; others run until stopped,
                        // cancelled or an encoding error.
                        if (pttMode == PttMode.MESSAGE && recordedBytes > recordBufferSizeConst) {
                            break
                        }
                        bytesRead = 0
                    }
                    chunksRead++
                    if (pttMode == PttMode.MESSAGE) {
                        // Remaining whole seconds: at 16000 Hz with 96000 bytes recorded, (480000
                        // − 96000) / 32000 = 12.
                        timerValue = (recordBufferSizeConst - recordedBytes) / bufferBytesConst
                        updateProgress(timerValue)
                        // chunksRead counts read calls, partial ones included, a second limit used
                        // only in MESSAGE mode.
                        if (chunksRead >= chunksCount) {
                            timeout = true
                        }
                    }
                }

                if (audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord!!.stop()
                }
                audioRecord!!.release()
                // Cleared so onCancelled does not release the record again.
                audioRecord = null

                if (error) {
                    log.debug("Error: Encoding Failed")
                    recordResult = RESULT_ERR_ENCODE_FAILED
                    stopSender()
                    finish()
                    return null
                }

                log.debug("Error: success")
                recordResult = RESULT_ERR_NONE
                if (uploadSession != null) {
                    try {
                        log.debug("stopSender - doInBackground - stopSent=$senderStopped")
                        stopSender()
                    } catch (e: Exception) {
                        log.warn("Response FAILED")
                        log.warn(e)
                    }

                } else {
                    log.error("no connections established")
                    // The sender may still be opening it; stopSender waits for that and ends it.
                    stopSender()
                }
            } else {
                log.debug("Error: record == null")
                recordResult = RESULT_ERR_NO_RECORD
                stopSender()
            }
            finish()
            return null
        }
    }

    override fun onCancelled() {
        synchronized(lockConst) {
            log.debug("mPushToTalkTask finished record in onCancelled")
            audioRecord?.let {
                if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    it.stop()
                }
                it.release()
                audioRecord = null
            }
            if (isStopRequested) {
                log.debug("mPushToTalkTask cancelled record")
                return
            }
            // doInBackground, when it ran to its end, already stopped the sender and ran finish.
            if (finished) return

            // stopSender can block while it joins the sender and writes to the network, so it runs
            // on its own thread and the caller waits at most joinTimeoutMs.
            val stopThread = Thread { stopSenderThread(this) }
            stopThread.start()
            try {
                stopThread.join(joinTimeoutMs)
            } catch (e: InterruptedException) {
                log.warn(e)
            }
            finishRecord()
            log.debug("onPostExecute complete")
            notifyResult(isStopRequested, pttMode)
        }
        log.debug("onCancelled complete")
    }

    private fun stopSenderThread(task: PushToTalkTask) {
        try {
            task.stopSender()
        } catch (e: IOException) {
            task.log.warn("error in stopSender: $e")
            task.log.warn(e)
        }

    }

    override fun onPostExecute(result: Void?) {
        finish()
    }

    private fun runSender(task: PushToTalkTask) {
        task.sendFrames()
    }

    private fun sendFrames() {

        log.debug("Send opus frames, redirect: $directUrl")
        // If opening fails the method returns with uploadSession still null, and this thread
        // writes no frames.
        val request = ChunkedRequest(directUrl, log).setMethod("POST").setTransferEncoding("chunked")

        try {
            uploadSession = request.open()
        } catch (e: IOException) {
            log.error("Unable execute connection")
            log.warn(e)
            return
        }

        // Sleep between empty polls: at 16000 Hz with 320-sample frames, 1000 / (16000 / 160) = 10
        // ms.
        val intervalMs = (1000L / (sampleRateConst/(frameSamplesConst/2)))

        while (!senderStopping) {
            var sent = false
            // A frame whose write fails is logged and dropped; the thread sleeps only when nothing
            // was sent, so a backlog goes out back to back.
            if (frames.isNotEmpty() && !senderStopping) {
                val item = frames.poll()
                log.debug("frames-- ${frames.size}")
                try {
                    sentBytes += uploadSession!!.write(item)
                } catch (e: IOException) {
                    log.warn("unable write chunk")
                    log.warn(e)
                }
                sent = true
            }
            if (!sent) {
                try {
                    Thread.sleep(intervalMs)
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun stopSender() {
        if (senderStopped) {
            log.debug("stopSender - ignored")
            return
        }
        // senderStopped makes later calls return at once; senderStopping ends the sender loop that
        // the join waits on.
        senderStopped = true
        senderStopping = true
        // Waits for the sender's write or opening in progress, so that only this thread uses the
        // session from here on. A cancel may have interrupted this thread; the wait must still run.
        Thread.interrupted()
        senderThread?.join()
        log.debug("stopSender - starting...")

        if (uploadSession != null) {
            if (!isCancelled) {
                log.debug("frames rest: ${frames.size}")

                try {
                    // Frames the sender had not polled go out here, read without being removed
                    // from the queue.
                    for (frame in frames) {
                        uploadSession!!.write(frame)
                    }
                    uploadSession!!.writeEnd()
                    sendResult = RESULT_ERR_NONE
                    log.debug("ending chunk written")

                } catch (e: IOException) {
                    log.debug("Error: error writing chunks")
                    sendResult = RESULT_ERR_NO_RECORD
                    log.warn("error writing chunks $e")
                    e.printStackTrace()
                }
            } else {
                log.debug("frames sender canceled: ${frames.size}")
            }

            var response = ""
            try {
                // The session is finished even after a write failure or a cancel; a failure leaves
                // response empty.
                response = uploadSession!!.finish()
            } catch (e: Exception) {
                log.error("error finishing session: $e")
                e.printStackTrace()
            }

            if (recordResult != RESULT_ERR_NONE || recordedBytes <= 0) {
                log.debug("Response ERR [${response.length}] $response")
                log.debug("mPushToTalkTask error creating record: $sentBytes")
            } else {
                log.debug("Response OK [${response.length}] $response")
            }
            uploadSession = null

        } else {
            log.error("session is null")
        }
    }
}
