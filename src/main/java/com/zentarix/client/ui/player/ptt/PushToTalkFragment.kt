/*
 * Runs a push-to-talk session with a camera and shows its progress. onCreate picks realtime or
 * message mode from the server's feature flags. The view setup checks the camera context, shows
 * CONNECTING and asks the network SDK for a voice channel. The returned URL either starts a
 * PushToTalkTask at once or first asks a PlayerController host to prepare, and requestStartPtt
 * later starts the task from the stored URL. Callback overrides and public entry points push their
 * UI work through the main-looper handler, and setPttState derives every control's visibility from
 * pttState. finishPtt stops the task, restores player sound and asks the host to close
 * push-to-talk.
 */
package com.zentarix.client.ui.player.ptt

import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.CameraContext
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.camera.CameraFeature
import com.zentarix.sdk.network.data.v5.LivePreviewChannel
import com.zentarix.sdk.network.data.v5.PushToTalkMode
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import app.ui.binding.PttFragmentBinding
import logging.Logger
import app.ptt.PttCallback
import app.ptt.PttMode
import app.ptt.PushToTalkTask
import java.net.URL
import kotlin.math.min
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PushToTalkFragment : Fragment(), PttCallback, KoinComponent {

    private var _binding: PttFragmentBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, so deliverUrl checks _binding
     * itself before touching views, because a network reply can arrive after the view is gone.
     */
    private val binding: PttFragmentBinding get() = _binding!!

    private val contextStore: CameraContextProvider by inject()
    private val logger: Logger by inject()

    /**
     * Both values go to PushToTalkTask, and frameSize is also sent in the channel request; 480
     * samples at 8000 Hz give frames of 60 ms.
     */
    private val sampleRate: Int = 8000
    private val frameSize: Int = 480
    /**
     * Zero means no transmission is being timed; onPttStarted sets it and handlePttFinished resets
     * it once the duration is reported.
     */
    private var startTimeMillis: Long = 0
    private var pttTask: PushToTalkTask? = null
    private var pttState: PttState? = null
    private var cameraContext: CameraContext? = null
    /**
     * Set only in onCreate, so any read before that throws.
     */
    private lateinit var pttMode: PushToTalkMode
    private var url: String? = null
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraContext = contextStore.getCameraContext(javaClass.simpleName)
        val info = cameraContext?.getServer()?.serverInfo
        // REALTIME needs both server info and the realtime feature flag; a missing context or
        // server falls back to MESSAGE.
        pttMode = if (info != null && info.hasFeature(CameraFeature.PUSH_TO_TALK_REALTIME)) {
            PushToTalkMode.REALTIME
        } else {
            PushToTalkMode.MESSAGE
        }
        logger.debug("PTT_MODE input network mode = ${pttMode.modeName}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PttFragmentBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the container width and background each time the fragment resumes, for example
        // after a rotation.
        requestLayoutUpdate()
    }

    private fun setupViews() {
        // A missing context, server or camera posts a close and skips channel setup; an exception
        // from these getters is only logged and setup carries on.
        try {
            if (cameraContext == null ||
                cameraContext?.getServer() == null ||
                cameraContext?.getCamera() == null
            ) {
                finishPtt()
                return
            }
        } catch (e: Exception) {
            logger.error(e)
        }
        binding.buttonCalling.setState(PttState.CONNECTING)
        binding.messageText.setText(R.string.connecting_to_camera)
        binding.buttonRetry.visibility = View.GONE
        binding.buttonCancel.visibility = View.GONE
        binding.buttonCancel.setOnClickListener { onCancelClick() }
        binding.buttonRetry.setOnClickListener { onRetryClick() }
        // Overrides the visibility set just above, since setPttState hides every control and then
        // shows the ones for CONNECTING.
        setPttState(PttState.CONNECTING)
        requestLayoutUpdate()
        requestVoiceChannel()
    }

    private fun onCancelClick() {
        finishPtt()
    }

    private fun onRetryClick() {
        requestVoiceChannel()
    }


    /**
     * Отменяет передачу PTT, если она идёт, и переводит в состояние ошибки
     */
    fun cancelCalling() {
        // Public entry point posted to the main thread; it has an effect only while a transmission
        // is in the CALLING state.
        handler.post { cancelCallingState() }
    }

    private fun cancelCallingState() {
        if (pttState == PttState.CALLING) {
            // After cancelling, the ERROR state shows the retry button, so the user can open a new
            // channel.
            pttTask?.cancel(true)
            setPttState(PttState.ERROR)
        }
    }

    /**
     * Вызывает старт передачи PTT
     */
    fun requestStartPtt() {
        handler.post { startPttIfReady() }
    }

    /**
     * Старт передачи PTT на UI-потоке
     */
    private fun onPttStartedOnMain() {
        // The player stays audible only when the KEEP_PTT_SOUND argument is true; missing
        // arguments give false, which mutes the player.
        setPlayerSoundEnabled(arguments?.getBoolean(KEEP_PTT_SOUND, false) ?: false)
        binding.buttonCalling.setState(PttState.CALLING)
    }

    private fun startPttIfReady() {
        val task = pttTask
        // A task that is neither finished nor cancelled is still running, so no second one is
        // started; a null, finished or cancelled task lets a new start go ahead.
        if (task != null && task.status != android.os.AsyncTask.Status.FINISHED && !task.isCancelled) return

        if (!TextUtils.isEmpty(url)) {
            startPushToTalk()
        }
    }

    private fun onCountdownTick(seconds: Int) {
        // Only message mode shows a countdown; a negative value such as -1 shows the plain prompt,
        // while 5 fills talk_now_sec with 5.
        if (pttMode == PushToTalkMode.MESSAGE && pttState == PttState.CALLING) {
            if (seconds < 0) {
                binding.messageText.setText(R.string.talk_now)
            } else {
                binding.messageText.text = getString(R.string.talk_now_sec, seconds)
            }
        }
    }

    private fun deliverUrl(url: String?) {
        if (_binding == null) return
        // Kept so that a later requestStartPtt can start the task once the player has prepared.
        this.url = url
        if (!TextUtils.isEmpty(url)) {
            // isPlayerPttEnabled is also true when the host is not a PlayerController, and then
            // the task starts at once.
            if (isPlayerPttEnabled()) {
                startPushToTalk()
            } else {
                startPlayerPtt()
            }
        } else {
            // Reached for a null or empty URL, which includes FAILED replies that carry no data.
            setPttState(PttState.ERROR)
        }
    }

    private fun startPlayerPtt() {
        val activity = activity
        if (activity is PlayerController) {
            activity.preparePushToTalk()
        } else {
            // A host that is not a PlayerController cannot prepare, so the error dialog is shown
            // instead.
            onPttError()
        }
    }

    private fun handlePttFinished(sent: Boolean, mode: PttMode) {
        logger.debug("PTT_MODE onPttFinished, domain mode = ${mode.name}")

        // After the state is saved or once detached, the whole block is skipped, including
        // finishPtt, so the task stays referenced until stopPtt or onDestroy runs.
        if (!isStateSaved && context != null) {
            if (startTimeMillis > 0) {
                // Whole seconds, truncated: 12,700 ms elapsed gives 12.7f and then 12.
                val pttDuration = ((System.currentTimeMillis() - startTimeMillis) / 1000f).toInt()
                val activity = activity as? BaseActivity
                activity?.analytics?.trackPttDuration(pttDuration)
                startTimeMillis = 0
            }

            setPlayerSoundEnabled(true)

            // Only a message that was sent gets the confirmation toast; realtime sessions and
            // failed sends just close.
            if (sent && mode == PttMode.MESSAGE) {
                val lifecycle = (activity as? ComponentActivity)?.lifecycle?.currentState
                if (activity != null && lifecycle != null && lifecycle.isAtLeast(Lifecycle.State.CREATED)) {
                    Toast.makeText(context, R.string.ptt_sent_successfully, Toast.LENGTH_SHORT).show()
                }
            }
            finishPtt()
        }
    }

    private fun showSendError() {
        if (!isStateSaved && context != null) {
            setPttState(PttState.ERROR)
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.errTitleUnknownError)
                .setMessage(R.string.vPushToTalk_txtHintErrorSending)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    private fun startPushToTalk() {
        logger.debug("Start Push to talk; URL $url")
        // Asks any earlier task to stop before a new one replaces it in pttTask.
        pttTask?.requestStop()
        setPttState(PttState.CALLING)

        // Maps the network-layer mode enum to the task's own mode enum.
        val domainMode = when (pttMode) {
            PushToTalkMode.MESSAGE -> PttMode.MESSAGE
            PushToTalkMode.REALTIME -> PttMode.REALTIME
        }
        logger.debug("PTT_MODE domainPttMode: ${domainMode.name}")
        val timeout = getNetworkSdk().timeout
        // Callers pass only a non-empty url. The fragment itself receives the task's PttCallback
        // events.
        PushToTalkTask(this, URL(url), domainMode, sampleRate, frameSize, timeout, logger).apply {
            pttTask = this
            execute()
        }
    }

    /**
     * Обновляет вид контейнера с кнопкой PTT
     */
    private fun updateLayout() {

        // Layout changes are skipped once the state is saved.
        if (isStateSaved) {
            return
        }

        // Получаем ориентацию устройства
        val isLandscape: Boolean
        try {
            isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        } catch (e: Exception) {
            logger.error(e)
            // Возможно, что фрагмент в этот момент "отцеплен" от Activity
            return
        }

        // Получаем размеры экрана
        val displaySize = Point()
        activity
            ?.windowManager?.run {
                defaultDisplay?.getSize(displaySize)
            }

        // Если не получилось получить размеры экрана, то ничего не будем делать
        if (displaySize.x == 0 || displaySize.y == 0) {
            return
        }

        val params = binding.container.layoutParams
        if (isLandscape) {
            // В альбомной ориентации ширина по меньшей стороне экрана
            params.width = min(displaySize.x, displaySize.y)
            binding.container.setBackgroundResource(R.drawable.ptt_container_bg_landscape)
        } else {
            // В книжной ориентации фон на всю ширину экрана
            params.width = displaySize.x;
            binding.container.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.ptt_container_bg_color,
                    activity?.theme
                )
            )
        }
        binding.container.layoutParams = params
    }

    override fun onPttError() {
        handler.post { showSendError() }
    }

    override fun onCountdown(seconds: Int) {
        // Ticks that arrive while the fragment is not resumed are dropped rather than queued.
        if (lifecycle.currentState == Lifecycle.State.RESUMED){
            handler.post { onCountdownTick(seconds) }
        }
    }

    /**
     * Сохраняет время начала передачи PTT
     */
    override fun onPttStarted() {
        // Recorded on the calling thread before the post, so the measured duration begins at the
        // callback itself.
        startTimeMillis = System.currentTimeMillis()
        handler.post { onPttStartedOnMain() }
    }

    override fun onDestroy() {
        // The close is posted, so finishPttOnMain runs after destruction; isResumed is then false,
        // so only stopPtt takes effect.
        finishPtt()
        super.onDestroy()
    }

    override fun onPttFinished(sent: Boolean, mode: PttMode) {
        handler.post { handlePttFinished(sent, mode) }
    }

    /**
     * Clearing pttState makes cancelCallingState a no-op until a new state is set.
     */
    fun stopPtt() {
        pttTask?.requestStop()
        pttTask = null
        pttState = null
        setPlayerSoundEnabled(true)
    }

    private fun finishPtt() {
        handler.post { finishPttOnMain() }
    }

    private fun finishPttOnMain() {
        stopPtt()

        // Закрываем PTT в плеере, только если фрагмент активен
        val activity = activity
        // The host's PTT UI is closed only while this fragment is resumed and the activity is at
        // least CREATED.
        if ((activity is PlayerController) && isResumed) {
            val lifecycle = (this.activity as ComponentActivity?)?.lifecycle?.currentState
            if (lifecycle != null && lifecycle.isAtLeast(Lifecycle.State.CREATED)) {
                activity.closePushToTalk()
            }
        }
    }

    /**
     * Выполняет запрос на открытие канала
     */
    private fun requestVoiceChannel() {
        setPttState(PttState.CONNECTING)
        // cameraContext was checked in setupViews before the first request; onRetryClick reuses
        // that same context.
        getNetworkSdk().api5Service!!.run {
            startVoiceMessage(
                cameraContext!!.getCameraId(),
                pttMode.modeName,
                "opus",
                frameSize,
            ).enqueue(object : CallStatusListener<LivePreviewChannel> {
                override fun onChanged(
                    call: NetworkCall<LivePreviewChannel>?,
                    status: CallStatusListener.CallStatus,
                    data: LivePreviewChannel?,
                    e: NetworkError?
                ) {
                    // Both final statuses go to deliverUrl, which treats a missing URL as an
                    // error; other statuses are ignored.
                    if (status == CallStatusListener.CallStatus.SUCCEEDED || status == CallStatusListener.CallStatus.FAILED) {
                        deliverUrl(data?.url)
                    }
                }
            })
            logger.debug("PTT_MODE start call, network mode = ${pttMode.modeName}")
        }
    }

    /**
     * Задаёт состояние PTT и обновляет видимость элементов
     *
     * @param pttState - новое состояние
     */
    private fun setPttState(pttState: PttState) {
        this.pttState = pttState

        // Everything is hidden first, so any state without a branch, including the else case,
        // leaves all four controls hidden.
        binding.buttonCalling.isVisible = false
        binding.buttonRetry.isVisible = false
        binding.buttonCancel.isVisible = false
        binding.messageText.isVisible = false

        when (pttState) {
            PttState.CONNECTING -> {
                binding.buttonCalling.isVisible = true
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.connecting_to_camera)
                binding.buttonCancel.isVisible = true
                binding.buttonCancel.setText(R.string.cancel)
            }

            PttState.CALLING -> {
                binding.buttonCalling.isVisible = true
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.talk_now)
                binding.buttonCancel.isVisible = true
                binding.buttonCancel.setText(R.string.done)
            }

            PttState.ERROR -> {
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.no_camera_connection)
                binding.buttonRetry.isVisible = true
                binding.buttonCancel.isVisible = true
                binding.buttonCancel.setText(R.string.cancel)
            }

            else -> {

            }
        }
        // The calling button always receives the new state, even when it is hidden as it is in
        // ERROR.
        binding.buttonCalling.setState(pttState)
    }

    private fun isPlayerPttEnabled(): Boolean {
        val activity = this.activity
        if (activity is PlayerController) {
            return activity.isLiveStreamActive()
        }
        // Without a PlayerController host there is no player to prepare, so the stream counts as
        // ready.
        return true
    }

    private fun setPlayerSoundEnabled(enabled: Boolean) {
        val activity = this.activity
        if (activity is PlayerController) {
            // setSoundMuted takes the inverse of enabled.
            activity.setSoundMuted(!enabled)
        }
    }

    /**
     * Обновляет вид контейнера с кнопкой PTT
     */
    fun requestLayoutUpdate() {
        // Posted so that the measurement runs on the main thread after any pending state work.
        handler.post { updateLayout() }
    }

    companion object {

        /**
         * Определяет нужно ли сбрасывать в ноль уровень звука при запуске общения PTT
         */
        const val KEEP_PTT_SOUND = "KEEP_PTT_SOUND"
    }

}
