package com.zentarix.sdk.network.service.v4.streaming

import com.zentarix.sdk.network.data.v4.sensor.AirSensors
import com.zentarix.sdk.network.data.v4.sensor.IrLed
import com.zentarix.sdk.network.data.v4.sensor.Led
import com.zentarix.sdk.network.data.v4.sensor.Lullaby
import com.zentarix.sdk.network.data.v4.sensor.LullabySong
import com.zentarix.sdk.network.data.v4.sensor.MotionDetector
import com.zentarix.sdk.network.data.v4.sensor.MotionDetectorSensitivity
import com.zentarix.sdk.network.data.v4.sensor.SoundDetector
import com.zentarix.sdk.network.data.v4.sensor.SoundDetectorSensitivity
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.networkcall.NetworkCall
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import okhttp3.ResponseBody

/**
 * This interface describes contract between the client and streaming module server.
 */
interface StreamingApi4ServiceBase {

    /**
     * Get the FLV video stream of the camera.
     *
     * @param mode stream mode
     * @param serverId
     * @param cameraId
     * @param startTimeInSeconds Start time in seconds
     * @param endTimeInSeconds End time in seconds
     * @param playbackRate playback speed
     * @param videoCodec Video codec
     * @param audioCodec Audio codec
     * @param imageQuality Video quality
     * @param sessionId Session ID
     */
    @Streaming
    @GET("/flv/{mode}")
    fun getStream(
        @Path("mode") mode: String,
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int,
        @Query("startTime") startTimeInSeconds: Int?,
        @Query("endTime") endTimeInSeconds: Int?,
        @Query("speed") playbackRate: Int?,
        @Query("vcodec") videoCodec: String?,
        @Query("acodec") audioCodec: String?,
        @Query("q") imageQuality: ImageQuality?,
        @Query("sessionId") sessionId: String?
    ): NetworkCall<ResponseBody>

    /**
     * (Re)set sounds detector parameters of the camera.
     *
     * @param server
     * @param cameraId
     * @param sensitivity Type of the sensitivity required. All levels described in [SoundDetectorSensitivity].
     */
    @POST("/plugin/sound_detector")
    fun setSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("sensitivity") sensitivity: SoundDetectorSensitivity
    ): NetworkCall<Void>

    /**
     * Get sound detector state of the camera.
     *
     * @param server
     * @param cameraId
     */
    @GET("/plugin/sound_detector")
    fun getSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<SoundDetector>

    /**
     * Disable sounds detector of the camera.
     *
     * @param server
     * @param cameraId
     */
    @DELETE("/plugin/sound_detector")
    fun disableSoundDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void>

    /**
     * Set led of the camera.
     *
     * @param server
     * @param cameraId
     * @param ledState
     */
    @POST("/plugin/led_switch")
    fun setLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("state") ledState: String
    ): NetworkCall<Void>

    /**
     * Get led information of the camera
     *
     * @param server
     * @param cameraId
     */
    @GET("/plugin/led_switch")
    fun getLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Led>

    /**
     * Camera movement command
     * @param serverId
     * @param cameraId
     * @param relativeZoom relative zoom
     * @param moveDirection camera movement direction
     */
    @GET("/ptz")
    fun moveCamera(
        @Query("server") serverId: String,
        @Query("camera") cameraId: Int,
        @Query("rzoom") relativeZoom: Int?,
        @Query("move") moveDirection: String?
    ): NetworkCall<Void>

    /**
     * Each plugin path pairs DELETE to switch the feature off, GET to read its state, and POST to
     * switch it on or change it. All of them take the same server and camera query pair.
     */
    @DELETE("/plugin/lullaby")
    fun disableLullaby(@Query("server") server: String, @Query("camera") cameraId: Int): NetworkCall<Void>

    /**
     * Lullaby state is only read here. It is changed through enableLullaby and disableLullaby on
     * the same path.
     */
    @GET("/plugin/lullaby")
    fun getLullaby(@Query("server") server: String, @Query("camera") cameraId: Int): NetworkCall<Lullaby>

    /**
     * Reads the air sensor data. Alert thresholds are set by enableAirSensorsAlerts and cleared by
     * disableAirSensorsAlerts on the same path.
     */
    @GET("/plugin/sensors")
    fun getAirSensors(@Query("server") server: String, @Query("camera") cameraId: Int): NetworkCall<AirSensors>

    /**
     * Returns IrLed, the same type setIrLed sends as its state, so a value read here can be sent
     * back unchanged.
     */
    @GET("/plugin/ir_led")
    fun getIrLed(@Query("server") server: String, @Query("camera") cameraId: Int): NetworkCall<IrLed>

    /**
     * The song is typed as LullabySong, so only its listed values can be sent. Volume is a plain
     * Int and is not range-checked here.
     */
    @POST("/plugin/lullaby")
    fun enableLullaby(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("song") songIndex: LullabySong,
        @Query("volume") volume: Int
    ): NetworkCall<Void>

    /**
     * lower and upper are sent as given. Nothing here checks their order or limits their range.
     */
    @POST("/plugin/sensors")
    fun enableAirSensorsAlerts(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("lower") lower: Int,
        @Query("upper") upper: Int
    ): NetworkCall<Void>

    /**
     * Unlike setLed, which takes a raw String state, the IR LED state is typed, so callers cannot
     * send an arbitrary string.
     */
    @POST("/plugin/ir_led")
    fun setIrLed(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("state") value: IrLed
    ): NetworkCall<Void>

    /**
     * Turns off the alerts set by enableAirSensorsAlerts. It takes no thresholds, only server and
     * camera.
     */
    @DELETE("/plugin/sensors")
    fun disableAirSensorsAlerts(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void>
    /**
     * Get microphone sensitivity.
     *
     * @param server
     * @param cameraId
     */
    @GET("/plugin/mic_sensitivity")
    fun getMicrophoneSensitivity(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Int>

    /**
     * Set microphone sensitivity.
     *
     * @param server
     * @param cameraId
     * @param sensitivity Sensitivity number.
     */
    @POST("/plugin/mic_sensitivity")
    fun setMicrophoneSensitivity(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("sens") sensitivity: Int
    ): NetworkCall<Void>

    /**
     * Set motion detection region and sensitivity of the camera.
     *
     * @param server
     * @param cameraId
     * @param x Region X
     * @param y Region Y
     * @param width Region width
     * @param height Region height
     * @param sensitivity Type of sensitivity required, see [MotionDetectorSensitivity].
     */
    @POST("/plugin/motion_detector")
    fun setMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int,
        @Query("x") x: Int,
        @Query("y") y: Int,
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("sensitivity") sensitivity: MotionDetectorSensitivity
    ): NetworkCall<Void>

    /**
     * Get motion detection state from current camera.
     *
     * @param server
     * @param cameraId
     */
    @GET("/plugin/motion_detector")
    fun getMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<MotionDetector>

    /**
     * Disable motion detection on current camera.
     *
     * @param server
     * @param cameraId
     */
    @DELETE("/plugin/motion_detector")
    fun disableMotionDetector(
        @Query("server") server: String,
        @Query("camera") cameraId: Int
    ): NetworkCall<Void>
}
