/*
 * Drives a multi-screen editor for one camera's on-screen-display settings: it turns the camera's
 * OSD configs into row lists for the current screen, keeps unsaved edits inside those rows, and
 * sends the difference as a config patch. Camera and preview LiveData sources are observed forever
 * from init until onCleared; camera updates rebuild the rows, and preview updates replace only the
 * preview row. User input arrives through onRowClicked, onToggleChanged and onTextChanged, which
 * either navigate (set currentScreenData, then publishRows) or replace rowsData with an edited
 * copy. The nested date-format and 12/24-hour screens pass their rows back to the date style
 * screen through screenRowsCache, which is read only when rows are rebuilt as saved rows.
 * applyChanges compares the edited rows against rows freshly built from the camera config, sends
 * the result in a coroutine and reports progress through applyStateLive.
 */
package com.zentarix.client.ui.osd

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.extcam.cameraviewer.R
import app.core2.DateFormatId
import app.core2.Identifier
import app.livedata.ResourceDimens
import app.livedata.StringResources
import app.livedata.awaitData
import logging.Logger
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.client.utility.toWidgetState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper
import com.zentarix.sdk.network.networkcall.NetworkCallState
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * cameraId is the target of the config update; cameraLiveData supplies the Camera whose
 * osdCameraConfigs every row builder reads; cameraPreviewLiveData supplies the preview bitmap and
 * its loading flag.
 */
class OsdSettingsViewModel(
    private val cameraId: String,
    private val cameraLiveData: ObservableCall<Camera>,
    private val cameraPreviewLiveData: CameraPreviewLiveData,
    private val stringSupplier: StringResources,
    private val dimenSupplier: ResourceDimens
) : ViewModel(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use; here it only logs clicks on ids that onRowClicked
     * does not handle.
     */
    private val service: Logger by inject()

    /**
     * A single instance starts every non-empty row list. computePatch filters out SpacingRow, so
     * this row never adds to a patch.
     */
    private val spacerRow: SpacingRow =
        SpacingRow(dimenSupplier.getDimen(R.dimen.osd_top_scroll_spacing))

    /**
     * The observers are kept in fields so that onCleared can remove the same instances that init
     * registered with observeForever; a new Observer(::fn) would not match them.
     */
    private val cameraLoadingObserver: Observer<Boolean> = Observer(::onCameraLoading)
    private val cameraErrorObserver: Observer<NetworkError> = Observer(::onCameraError)
    private val cameraObserver: Observer<Camera> = Observer(::onCameraChanged)
    private val previewLoadingObserver: Observer<Boolean> = Observer(::onPreviewLoading)
    private val previewErrorObserver: Observer<NetworkError> = Observer(::onPreviewError)
    private val previewBitmapObserver: Observer<Bitmap> = Observer(::onPreviewBitmap)

    /**
     * Null only until init assigns the first screen; publishRows and hasNoChanges treat null as
     * having nothing to do.
     */
    private val currentScreenData = MutableLiveData<OsdScreen>()
    private val currentScreenLive: LiveData<OsdScreen> get() = currentScreenData
    /**
     * Snapshots of rows that hold unsaved edits, keyed by the screen they came from. onRowClicked,
     * goBack and applyChanges write them, buildRowsForScreen reads them only for saved rebuilds,
     * and they are cleared when going back from a first-level screen or after a successful apply.
     */
    private val screenRowsCache: MutableMap<OsdScreen, List<BaseRow>> = HashMap()

    /**
     * Moves through Prepared, then Failed or Succeeded, for each patch that applyChanges sends.
     */
    private val applyStateData = MutableLiveData<NetworkCallState<*>>()
    /**
     * The rows shown on the current screen. Edits always assign a new list instead of changing the
     * old one, so observers see each change.
     */
    private val rowsData = MutableLiveData<List<BaseRow>>()

    /**
     * observeForever delivers a value that is already present right away, so onCameraChanged can
     * run before the screen is set; publishRows then returns early because currentScreenData is
     * still null.
     */
    init {
        cameraPreviewLiveData.value.observeForever(previewBitmapObserver)
        cameraPreviewLiveData.error.observeForever(previewErrorObserver)
        cameraPreviewLiveData.inProgress.observeForever(previewLoadingObserver)
        cameraLiveData.inProgress.observeForever(cameraLoadingObserver)
        cameraLiveData.value.observeForever(cameraObserver)
        cameraLiveData.error.observeForever(cameraErrorObserver)
        currentScreenData.value = OsdScreen.COMMON_SETTINGS_SCREEN
        cameraPreviewLiveData.startPreview()
        cameraLiveData.cancel()
        // Builds the common screen from whatever camera is already loaded; with no camera yet, the
        // list is empty until onCameraChanged publishes again.
        publishRows()
    }

    val currentScreen: LiveData<OsdScreen> get() = currentScreenLive

    val applyStateLive: LiveData<NetworkCallState<*>> get() = applyStateData

    val rowsLive: LiveData<List<BaseRow>> get() = rowsData

    /**
     * May be null; every row builder then returns an empty list.
     */
    private fun getCamera(): Camera? {
        return cameraLiveData.value.value
    }

    /**
     * The baseline for computePatch: default rows for every screen, built straight from the camera
     * config without any cache. COMMON and TEXT_POSITIONING build the same rows, which only
     * repeats baseline entries.
     */
    private fun buildAllRows(): List<BaseRow> {
        return OsdScreen.values()
            .map(this::buildDefaultRows)
            .flatten()
    }

    /**
     * The root screen: a label row for each of the camera-name and date OSD configs the camera
     * has, then preview and styling rows once either of them is enabled.
     */
    private fun buildCommonRows(camera: Camera?, previewImage: Bitmap?): List<BaseRow> {
        if (camera == null) return emptyList()

        val osdConfigs = camera.osdCameraConfigs
        val nameCfg = osdConfigs.nameOsdMainConfig
        val dateCfg = osdConfigs.dateOsdMainConfig
        val rows = ArrayList<BaseRow>(3)

        rows += spacerRow

        if (nameCfg != null) {
            rows += LabelRow(
                id = OsdElement.CAMERA_NAME_ON_OFF,
                title = stringSupplier.getString(R.string.osd_settings_camera_name_edit_title),
                subTitle = "",
                status = nameCfg.toWidgetState(),
                isChecked = false,
                rightmostText = ""
            )
        }

        if (dateCfg != null) {
            rows += LabelRow(
                id = OsdElement.DATE_ON_OFF,
                title = stringSupplier.getString(R.string.osd_settings_date_settings_title),
                subTitle = "",
                status = dateCfg.toWidgetState(),
                isChecked = false,
                rightmostText = ""
            )
        }

        // Example: name OSD disabled and date OSD enabled gives true, so the title, preview,
        // spacer and any transparency and flashing toggles are added; when both are disabled or
        // absent, only the spacer and the labels remain.
        val isStyleEditing = (nameCfg?.isEnabled ?: false) || (dateCfg?.isEnabled ?: false)

        if (isStyleEditing) {
            rows += TitleRow(
                height = dimenSupplier.getDimen(R.dimen.osd_title_viewholder_height),
                text = stringSupplier.getString(R.string.osd_settings_preview_title)
            )

            rows += PreviewRow(
                bitmap = previewImage,
                renewButtonId = OsdElement.PREVIEW_RENEW,
                changeButtonId = OsdElement.PREVIEW_CHANGE,
                state = when {
                    // Checked first, so an old bitmap still shows as LOADING while a refresh runs.
                    cameraPreviewLiveData.inProgress.value == true ->
                        PreviewRow.LoadState.LOADING

                    // Reads the live preview value rather than previewImage; every caller passes
                    // that same value.
                    cameraPreviewLiveData.value.value == null ->
                        PreviewRow.LoadState.ERROR

                    else ->
                        PreviewRow.LoadState.DONE
                }
            )

            rows += spacerRow

            val transparentCfg = osdConfigs.transparentOsdConfig

            if (transparentCfg != null) {
                rows += ToggleRow(
                    id = OsdElement.TRANSPARENCY,
                    title = stringSupplier.getString(R.string.osd_settings_transparency_of_text_txt),
                    subTitle = "",
                    isSwitchIsOn = transparentCfg.isEnabled,
                    isInProgress = transparentCfg.state == CameraConfigState.SYNCING,
                )
            }

            val flashingCfg = osdConfigs.flashingOsdConfig

            if (flashingCfg != null) {
                rows += ToggleRow(
                    id = OsdElement.FLASHING,
                    title = stringSupplier.getString(R.string.osd_settings_blinking_txt),
                    subTitle = stringSupplier.getString(R.string.osd_settings_transparency_descr_txt),
                    isSwitchIsOn = flashingCfg.isEnabled,
                    isInProgress = flashingCfg.state == CameraConfigState.SYNCING,
                )
            }

        }

        return rows
    }

    /**
     * The 12/24-hour picker. Cached rows passed in are returned unchanged, so a pick made earlier
     * on this screen survives leaving and coming back.
     */
    private fun buildDateFormat24hRows(
        isChecked: Boolean?,
        camera: Camera?,
        preBuildRows: List<BaseRow>
    ): List<BaseRow> {
        if (camera == null) return emptyList()

        if (preBuildRows.isNotEmpty()) return preBuildRows

        val is24h = camera.osdCameraConfigs.dateDisplay24hOsdConfig ?: return emptyList()

        // The first segment is 12-hour. Example: with isChecked null and the 24h config enabled,
        // isFirstChosen is false, so the 24-hour segment is selected.
        val firstChosen: String =
            stringSupplier.getString(R.string.osd_settings_hours_12_chooser_txt)
        val secondChosen: String =
            stringSupplier.getString(R.string.osd_settings_hours_24_chooser_txt)

        return listOf(
            spacerRow,
            TwoSegmentsRow(
                id = OsdElement.DATE_FORMAT_24H,
                firstTextSegment = firstChosen,
                secondTextSegment = secondChosen,
                isFirstChosen = isChecked ?: !is24h.isEnabled
            )
        )
    }

    /**
     * The date style screen. The three cached lists let it show edits from this screen and its two
     * sub-screens that have not been sent yet.
     */
    private fun buildDateAndTextRows(
        isChecked: Boolean?,
        camera: Camera?,
        filledWithPrevStyle: List<BaseRow>,
        filledWithPrevFormats: List<BaseRow>,
        filledWithPrev24h: List<BaseRow>
    ): List<BaseRow> {
        if (camera == null) return emptyList()

        val osdConfigs = camera.osdCameraConfigs
        val dateCfg = osdConfigs.dateOsdMainConfig
        val dateFormat24hCfg = osdConfigs.dateDisplay24hOsdConfig
        val dateFormatCfg = osdConfigs.dateDisplayFormatOsdConfig
        val dayOfWeekCfg = osdConfigs.dayOfWeekOsdConfig

        // The switch state comes from isChecked if given, then from the cached switch row if there
        // is one, then from the config.
        val switchOn = isChecked ?: filledWithPrevStyle
            .firstOrNull { it.id == OsdElement.DATE_ON_OFF_SWITCH }
            .let { it as? ToggleRow }
            ?.isSwitchIsOn
            ?: isChecked.resolveConfigState(dateCfg)

        // At the last fallback isChecked is already null, so resolveConfigState gives just
        // dateCfg.isEnabled, or false when the camera has no date config.
        val rows = arrayListOf<BaseRow>(
            spacerRow,
            ToggleRow(
                id = OsdElement.DATE_ON_OFF_SWITCH,
                title = stringSupplier.getString(R.string.osd_settings_date_settings_title),
                subTitle = "",
                isSwitchIsOn = switchOn,
                isInProgress = dateCfg?.state == CameraConfigState.SYNCING
            )
        )

        // With the switch off, only the spacer and the switch are shown; turning it on again
        // rebuilds the detail rows from the caches and the config.
        if (!switchOn) return rows

        if (dateFormatCfg != null) {
            // Takes the checked format row left on the format screen. Example: if the cache holds
            // a checked row for DateFormatId("dd/MM"), its pattern is shown instead of the
            // config's chosenFormat.
            val chosenDate = filledWithPrevFormats
                .firstOrNull { it is LabelRow && it.isChecked }?.id as? DateFormatId
            val chosenPattern = chosenDate?.pattern ?: dateFormatCfg.chosenFormat
            rows += LabelRow(
                id = OsdElement.DATE_FORMAT,
                title = stringSupplier.getString(R.string.osd_settings_date_format_txt),
                subTitle = "",
                status = null,
                isChecked = false,
                rightmostText = chosenPattern
            )
        }

        if (dayOfWeekCfg != null) {
            // A day-of-week row cached from this screen is reused as it is, keeping an unsent
            // toggle; otherwise it is built from the config.
            val dayOfWeek = filledWithPrevStyle
                .firstOrNull { it.id == OsdElement.DAY_OF_THE_WEEK }
                ?: ToggleRow(
                    id = OsdElement.DAY_OF_THE_WEEK,
                    title = stringSupplier.getString(R.string.osd_settings_day_of_week_txt),
                    subTitle = "",
                    isSwitchIsOn = dayOfWeekCfg.isEnabled,
                    isInProgress = dayOfWeekCfg.state == CameraConfigState.SYNCING,
                )

            rows += dayOfWeek
        }

        if (dateFormat24hCfg != null) {
            // is12h is the cached picker's isFirstChosen, or null when the picker was not visited.
            val is12h = filledWithPrev24h
                .firstOrNull { it.id == OsdElement.DATE_FORMAT_24H }
                .let { it as? TwoSegmentsRow }?.isFirstChosen

            // Example: a cached isFirstChosen of true makes the condition false and shows the
            // 12-hour text; with no cache, the config's isEnabled decides.
            val value = stringSupplier.getString(
                stringResId = if (is12h?.not() ?: dateFormat24hCfg.isEnabled) {
                    R.string.osd_settings_hours_24_chooser_txt
                } else {
                    R.string.osd_settings_hours_12_chooser_txt
                }
            )

            rows += LabelRow(
                id = OsdElement.DATE_FORMAT_24H,
                title = stringSupplier.getString(R.string.osd_settings_time_format_txt),
                subTitle = "",
                status = null,
                isChecked = false,
                rightmostText = value
            )
        }

        return rows
    }

    /**
     * The date format picker: one LabelRow per format, each with a DateFormatId built from the
     * format string so that clicks and computePatch can recover the pattern.
     */
    private fun buildDateFormatRows(
        chosenDateFormat: String?,
        camera: Camera?,
        preBuildRows: List<BaseRow>
    ): List<BaseRow> {
        if (camera == null) return emptyList()
        if (preBuildRows.isNotEmpty()) return preBuildRows

        val pickerCfg = camera.osdCameraConfigs.dateDisplayFormatOsdConfig
            ?: return emptyList()

        // chosenDateFormat, when given, overrides the config's choice. Example: with formats [A,
        // B], config A and chosenDateFormat B, only the B row is checked.
        val formatRows = pickerCfg.formats.map { format ->
            LabelRow(
                id = DateFormatId(format),
                title = format,
                subTitle = "",
                status = null,
                isChecked = (chosenDateFormat ?: pickerCfg.chosenFormat) == format,
                rightmostText = ""
            )
        }.toList()

        return listOf<BaseRow>(spacerRow) + formatRows
    }

    /**
     * The camera-name screen. It uses no cache, so every rebuild starts again from the config's
     * current text.
     */
    private fun buildCameraNameRows(isChecked: Boolean?, camera: Camera?): List<BaseRow> {
        if (camera == null) return emptyList()
        val osdConfigs = camera.osdCameraConfigs
        val nameCfg = osdConfigs.nameOsdMainConfig
        val editCfg = osdConfigs.nameDisplayText
        // An explicit isChecked wins; null falls back to the config's enabled state.
        val switchOn = isChecked.resolveConfigState(nameCfg)

        val rows = arrayListOf<BaseRow>(
            spacerRow,
            ToggleRow(
                id = OsdElement.CAMERA_NAME_ON_OFF_SWITCH,
                title = stringSupplier.getString(R.string.osd_settings_camera_name_edit_title),
                subTitle = "",
                isSwitchIsOn = switchOn,
                isInProgress = nameCfg?.state == CameraConfigState.SYNCING
            )
        )

        if (!switchOn) return rows

        rows += TitleRow(
            height = dimenSupplier.getDimen(R.dimen.osd_title_viewholder_height),
            text = stringSupplier.getString(R.string.osd_settings_display_name_title)
        )

        // The length limits come from the config and travel with the row; nothing here checks
        // them.
        if (editCfg != null) {
            rows += EditableRow(
                id = OsdElement.CAMERA_NAME_EDIT,
                content = editCfg.currentText,
                minContentLength = editCfg.minLength,
                maxContentLength = editCfg.maxLength
            )
        }

        return rows
    }

    /**
     * With isFullRefreshed false, the date screens ignore screenRowsCache and give pure config
     * rows, which computePatch needs as its baseline; true restores cached edits.
     */
    private fun buildRowsForScreen(from: OsdScreen, isFullRefreshed: Boolean = false): List<BaseRow> {
        return when (from) {
            OsdScreen.DATE_AND_TEXT_STYLE_SCREEN -> {
                val prevStyle = if (!isFullRefreshed) emptyList()
                else screenRowsCache[OsdScreen.DATE_AND_TEXT_STYLE_SCREEN] ?: emptyList()
                val prevFormats = if (!isFullRefreshed) emptyList()
                else screenRowsCache[OsdScreen.DATE_FORMAT_SCREEN] ?: emptyList()
                val prev24h = if (!isFullRefreshed) emptyList()
                else screenRowsCache[OsdScreen.DATE_FORMAT_24H_SCREEN] ?: emptyList()
                buildDateAndTextRows(null, getCamera(), prevStyle, prevFormats, prev24h)
            }
            OsdScreen.CAMERA_NAME_SCREEN -> {
                buildCameraNameRows(null, getCamera())
            }
            // Text positioning currently shows the same rows as the common screen.
            OsdScreen.TEXT_POSITIONING_SCREEN -> {
                buildCommonRows(getCamera(), cameraPreviewLiveData.value.value)
            }
            OsdScreen.DATE_FORMAT_24H_SCREEN -> {
                val prev24h = if (!isFullRefreshed) emptyList()
                else screenRowsCache[OsdScreen.DATE_FORMAT_24H_SCREEN] ?: emptyList()
                buildDateFormat24hRows(null, getCamera(), prev24h)
            }
            OsdScreen.DATE_FORMAT_SCREEN -> {
                val prevPicked = if (!isFullRefreshed) emptyList()
                else screenRowsCache[OsdScreen.DATE_FORMAT_SCREEN] ?: emptyList()
                buildDateFormatRows(null, getCamera(), prevPicked)
            }
            OsdScreen.COMMON_SETTINGS_SCREEN -> {
                buildCommonRows(getCamera(), cameraPreviewLiveData.value.value)
            }
        }
    }

    private fun buildDefaultRows(from: OsdScreen): List<BaseRow> {
        return buildRowsForScreen(from)
    }

    private fun buildSavedRows(from: OsdScreen): List<BaseRow> {
        return buildRowsForScreen(from, true)
    }

    /**
     * An explicit value always wins (true gives true, false gives false); null gives the config's
     * isEnabled, and false when the config is null.
     */
    private fun Boolean?.resolveConfigState(state: CameraBooleanConfig?): Boolean {
        val isEnabledState = state?.isEnabled
        return (isEnabledState == true || this == true) && this != false
    }

    /**
     * The cast is unchecked because of erasure. If T does not match the row's real class, the
     * typed transform lambda throws ClassCastException, so callers must pick T to fit the id.
     */
    private fun <T : BaseRow> BaseRow.merge(transform: (T) -> T): BaseRow {
        @Suppress("UNCHECKED_CAST")
        val line = this as T
        return transform(line)
    }

    /**
     * Returns a new list of the same size and order, with every row whose id matches passed
     * through transform; the receiver is left unchanged.
     */
    private fun <T : BaseRow> List<BaseRow>.replaceRow(id: Identifier, transform: (T) -> T): List<BaseRow> {
        val newList: MutableList<BaseRow> = ArrayList(size)
        this.forEach { line ->
            if (line.id == id) {
                newList += line.merge(transform)
            } else {
                newList += line
            }
        }
        return newList
    }

    /**
     * Rebuilds the current screen as saved rows, so cached edits come back and other state is
     * reset to the config.
     */
    private fun publishRows() {
        val current = currentScreenData.value ?: return
        rowsData.value = buildSavedRows(current)
    }

    /**
     * The rows shown plus every cached row, minus any row equal to a default row, leaves only rows
     * the user changed. Each row's id then maps to an OsdConfigMapper patch. Example: turning the
     * day-of-week switch off when the config has it on leaves that ToggleRow in the result, which
     * yields a day-of-week patch with false.
     */
    private fun computePatch(): Map<String, Any?> {
        val fromCache = rowsData.value ?: emptyList()
        // только строки, отличающиеся от построенных по текущему конфигу камеры
        val allRows: List<BaseRow> = fromCache + screenRowsCache.values.flatten() - buildAllRows()

        // No changed rows means an empty patch; callers read that as nothing to send.
        if (allRows.isEmpty()) return emptyMap()

        val result = HashMap<String, Any?>()
        // Layout rows have no config behind them and are dropped before mapping.
        val webRows = allRows.filter { it !is SpacingRow && it !is TitleRow && it !is PreviewRow }

        webRows.forEach {
            // Ids not listed here, such as the DATE_FORMAT label and the root labels, add nothing.
            // The same id can occur in both the shown rows and the cache; putAll keeps whichever
            // comes later.
            when(it.id) {
                OsdElement.CAMERA_NAME_ON_OFF_SWITCH -> {
                    result.putAll(OsdConfigMapper.createNameOsdMainConfigPatch((it as ToggleRow).isSwitchIsOn))
                }
                OsdElement.CAMERA_NAME_EDIT -> {
                    result.putAll(OsdConfigMapper.createNameDisplayTextPatch((it as EditableRow).content.toString()))
                }
                OsdElement.DATE_ON_OFF_SWITCH -> {
                    result.putAll(OsdConfigMapper.createDateOsdMainConfigPatch((it as ToggleRow).isSwitchIsOn))
                }
                OsdElement.DAY_OF_THE_WEEK -> {
                    result.putAll(OsdConfigMapper.createDayOfWeekOsdConfigPatch((it as ToggleRow).isSwitchIsOn))
                }
                OsdElement.TRANSPARENCY -> {
                    result.putAll(OsdConfigMapper.createTransparentOsdConfigPatch((it as ToggleRow).isSwitchIsOn))
                }
                OsdElement.FLASHING -> {
                    result.putAll(OsdConfigMapper.createFlashingOsdConfigPatch((it as ToggleRow).isSwitchIsOn))
                }
                // The same id also marks a LabelRow on the style screen, so only the picker's
                // TwoSegmentsRow counts; a chosen first segment means 12-hour, so use24h is false.
                OsdElement.DATE_FORMAT_24H -> {
                    if (it is TwoSegmentsRow) {
                        val use24h = !it.isFirstChosen
                        result.putAll(OsdConfigMapper.createDateDisplay24hOsdConfigPatch(use24h))
                    }
                }
            }
        }

        val dateFormatsRows = webRows.filter { it.id is DateFormatId }

        // Picking a new format leaves both the newly checked row and the now unchecked old row in
        // webRows; only the checked one is taken. Example: switching from A to B sends B's
        // pattern.
        val currentChoseBit = dateFormatsRows.firstOrNull { it is LabelRow && it.isChecked }

        currentChoseBit?.let {
            result.putAll(OsdConfigMapper.createDateDisplayFormatOsdConfigPatch((currentChoseBit.id as DateFormatId).pattern))
        }

        Log.e(OsdElement::class.java.simpleName, " calc diff patch = $result")
        return result
    }

    /**
     * Null bitmaps are ignored; the loading and error paths update the row instead.
     */
    private fun onPreviewBitmap(previewBitmap: Bitmap?) {
        if (previewBitmap == null) return
        refreshPreviewRow()
    }

    /**
     * Both true and false rebuild the preview row, so the state switches between LOADING and DONE
     * or ERROR.
     */
    private fun onPreviewLoading(loading: Boolean?) {
        loading ?: return
        refreshPreviewRow()
    }

    /**
     * Swaps only the PreviewRow, so other rows with unsent edits stay as they are. Nothing happens
     * on screens without a preview row or while there is no camera.
     */
    private fun refreshPreviewRow() {
        val rows = rowsData.value ?: return
        if (rows.none { it is PreviewRow }) return
        val fresh = buildCommonRows(getCamera(), cameraPreviewLiveData.value.value)
            .firstOrNull { it is PreviewRow } ?: return
        rowsData.value = rows.map { if (it is PreviewRow) fresh else it }
    }

    private fun onPreviewError(error: NetworkError?) {
    }

    /**
     * A camera without rawConfigMap is not used; the rows are left alone. Otherwise a saved
     * rebuild follows, which on the camera-name screen replaces any typed but unsent text with the
     * config.
     */
    private fun onCameraChanged(camera: Camera?) {
        if (camera == null || camera.rawConfigMap == null) {
            cameraLiveData.cancel()
            return
        }
        publishRows()
    }

    private fun onCameraLoading(loading: Boolean?) {
    }

    private fun onCameraError(error: NetworkError?) {
    }

    /**
     * The root and the two picker screens always count as unchanged; elsewhere the patch decides.
     */
    fun hasNoChanges(): Boolean {
        val current = currentScreenData.value ?: return true

        val notAllowedScreens = listOf(
            OsdScreen.COMMON_SETTINGS_SCREEN,
            OsdScreen.DATE_FORMAT_SCREEN,
            OsdScreen.DATE_FORMAT_24H_SCREEN
        )
        if (current in notAllowedScreens) return true

        return computePatch().isEmpty()
    }

    /**
     * Unlike hasNoChanges, this does not skip any screen, so on the picker screens both can return
     * true.
     */
    fun hasChanges(): Boolean {
        return computePatch().isNotEmpty()
    }

    /**
     * From a first-level screen, going back discards the cache and returns to the root; from a
     * picker, it saves the picker rows for the style screen; on the root it does nothing.
     */
    fun goBack() {
        val current = currentScreenData.value

        val nextScreen = when (current) {
            null, OsdScreen.DATE_AND_TEXT_STYLE_SCREEN, OsdScreen.CAMERA_NAME_SCREEN,
            OsdScreen.TEXT_POSITIONING_SCREEN -> {
                // сбрасываем все изменения на рутовом экране, стираем кеш
                screenRowsCache.clear()
                OsdScreen.COMMON_SETTINGS_SCREEN
            }
            OsdScreen.DATE_FORMAT_SCREEN, OsdScreen.DATE_FORMAT_24H_SCREEN -> {
                // кешируем все изменения на вложенном экране
                screenRowsCache[currentScreenData.value!!] = rowsData.value ?: emptyList()
                OsdScreen.DATE_AND_TEXT_STYLE_SCREEN
            }
            // Returns before publishRows, so the root rows are not rebuilt.
            OsdScreen.COMMON_SETTINGS_SCREEN -> {
                return
            }
        }

        // The saved rebuild lets the style screen pick up the cached picker rows, for example to
        // show a newly chosen format.
        currentScreenData.value = nextScreen
        publishRows()
    }

    /**
     * Most branches only set the screen and rely on the publishRows at the end to build its rows.
     */
    fun onRowClicked(id: Identifier) {
        when {
            id == OsdElement.CAMERA_NAME_ON_OFF -> {
                currentScreenData.value = OsdScreen.CAMERA_NAME_SCREEN
            }

            id == OsdElement.DATE_ON_OFF -> {
                currentScreenData.value = OsdScreen.DATE_AND_TEXT_STYLE_SCREEN
            }

            // With no bitmap yet, a click retries loading instead of opening positioning, and the
            // screen stays the same.
            id == OsdElement.PREVIEW_IMAGE -> {
                if (cameraPreviewLiveData.value.value == null) {
                    cameraPreviewLiveData.startRepeating()
                } else {
                    currentScreenData.value = OsdScreen.TEXT_POSITIONING_SCREEN
                }
            }

            id == OsdElement.DATE_FORMAT -> {
                // готовим кеш экрана стиля даты и текста для последующего возврата из экрана формата даты
                screenRowsCache[OsdScreen.DATE_AND_TEXT_STYLE_SCREEN] = rowsData.value ?: emptyList()
                currentScreenData.value = OsdScreen.DATE_FORMAT_SCREEN
            }

            id == OsdElement.DATE_FORMAT_24H -> {
                // готовим кеш экрана стиля даты и текста для последующего возврата из экрана 12/24
                screenRowsCache[OsdScreen.DATE_AND_TEXT_STYLE_SCREEN] = rowsData.value ?: emptyList()
                currentScreenData.value = OsdScreen.DATE_FORMAT_24H_SCREEN
            }

            // Each refresh starts only if it is not already running.
            id == OsdElement.PREVIEW_RENEW -> {
                if (cameraLiveData.inProgress.value != true) cameraLiveData.cancel()
                if (cameraPreviewLiveData.inProgress.value != true) {
                    cameraPreviewLiveData.startRepeating()
                }
            }
            id == OsdElement.PREVIEW_CHANGE -> {
                currentScreenData.value = OsdScreen.TEXT_POSITIONING_SCREEN
            }
            // Rebuilds the picker with the clicked pattern checked and returns early, because
            // publishRows would rebuild from the cache or the config and lose the new pick.
            id is DateFormatId -> {
                rowsData.value = buildDateFormatRows(id.pattern, getCamera(), emptyList())
                return
            }
            else -> {
                // Unknown ids are logged, but the current screen is still republished.
                service.warning("wrong or unClickable item id $id")
            }
        }

        publishRows()
    }

    /**
     * Only the camera-name field is handled. The new text lives only in rowsData until it is sent
     * or the screen is rebuilt.
     */
    fun onTextChanged(id: Identifier, text: CharSequence) {
        when {
            id == OsdElement.CAMERA_NAME_EDIT -> {
                rowsData.value = rowsData.value?.replaceRow(id) { row: EditableRow ->
                    row.copy(content = text)
                }
            }
        }
        return
    }

    /**
     * None of these branches calls publishRows; each one replaces rowsData directly.
     */
    fun onToggleChanged(id: Identifier, isChecked: Boolean) {
        when {
            id == OsdElement.CAMERA_NAME_ON_OFF_SWITCH -> {
                // Switching off drops the title and edit rows; switching on rebuilds the edit row
                // from the config's current text.
                rowsData.value = buildCameraNameRows(isChecked, getCamera())
            }
            // Rebuilds the whole style screen so that the detail rows appear or disappear, while
            // earlier edits are kept through the caches.
            id == OsdElement.DATE_ON_OFF_SWITCH -> {
                val currCamera = getCamera()

                val prevRows = screenRowsCache[OsdScreen.DATE_AND_TEXT_STYLE_SCREEN] ?: emptyList()
                val prevDateFormats = screenRowsCache[OsdScreen.DATE_FORMAT_SCREEN] ?: emptyList()
                val prevTimeFormats = screenRowsCache[OsdScreen.DATE_FORMAT_24H_SCREEN] ?: emptyList()

                rowsData.value = buildDateAndTextRows(
                    isChecked,
                    currCamera,
                    prevRows,
                    prevDateFormats,
                    prevTimeFormats
                )
            }
            id == OsdElement.DAY_OF_THE_WEEK -> {
                rowsData.value = rowsData.value?.replaceRow(id) { row: ToggleRow ->
                    row.copy(isSwitchIsOn = isChecked)
                }
            }
            // Transparency and flashing are sent right away instead of waiting for a confirm.
            id == OsdElement.TRANSPARENCY -> {
                rowsData.value = rowsData.value?.replaceRow(id) { row: ToggleRow ->
                    row.copy(isSwitchIsOn = isChecked)
                }
                applyChanges()
            }
            id == OsdElement.FLASHING -> {
                rowsData.value = rowsData.value?.replaceRow(id) { row: ToggleRow ->
                    row.copy(isSwitchIsOn = isChecked)
                }
                applyChanges()
            }
            // The screen check matters: on the style screen the same id is a LabelRow, and
            // replaceRow typed as TwoSegmentsRow would throw. The argument is stored as
            // isFirstChosen, so true means 12-hour.
            id == OsdElement.DATE_FORMAT_24H && currentScreenData.value == OsdScreen.DATE_FORMAT_24H_SCREEN -> {
                rowsData.value = rowsData.value?.replaceRow(id) { row: TwoSegmentsRow ->
                    row.copy(isFirstChosen = isChecked)
                }
            }
        }
        return
    }

    /**
     * Observers added with observeForever are not tied to a lifecycle; without these calls the
     * sources would keep calling this ViewModel after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        cameraLiveData.inProgress.removeObserver(cameraLoadingObserver)
        cameraLiveData.value.removeObserver(cameraObserver)
        cameraLiveData.error.removeObserver(cameraErrorObserver)

        cameraPreviewLiveData.value.removeObserver(previewBitmapObserver)
        cameraPreviewLiveData.error.removeObserver(previewErrorObserver)
        cameraPreviewLiveData.inProgress.removeObserver(previewLoadingObserver)
    }

    /**
     * On a picker screen this only confirms the pick: it caches the rows and returns to the style
     * screen without any network call. Elsewhere it sends the patch, or just goes back when the
     * patch is empty.
     */
    fun applyChanges() {
        val previousScreen = currentScreenData.value
        val isNotInvalid = previousScreen == OsdScreen.DATE_FORMAT_SCREEN ||
            previousScreen == OsdScreen.DATE_FORMAT_24H_SCREEN

        if (isNotInvalid) {
            screenRowsCache[previousScreen!!] = rowsData.value ?: emptyList()
            currentScreenData.value = OsdScreen.DATE_AND_TEXT_STYLE_SCREEN
            publishRows()
            return
        } else {
            val data = computePatch()

            if (data.isEmpty()) {
                goBack()
                return
            }

            // The coroutine and the navigation below are not linked: the screen switches to the
            // root without waiting for the result, which arrives later through applyStateLive.
            viewModelScope.launch {
                val api5Service = getNetworkSdk().api5Service

                // With no service, nothing is sent and applyStateData stays unchanged.
                if (api5Service == null) {
                    return@launch
                } else {
                    applyStateData.value = NetworkCallState.Prepared<Unit>(null)
                }

                try {
                    // Only NetworkError is caught here; any other exception thrown by the call is
                    // not handled in this method.
                    api5Service.updateCameraConfig(cameraId, data, 1500L, 4000L)
                } catch (exception: NetworkError) {
                    applyStateData.value = NetworkCallState.Failed<Unit>(null, exception)
                    return@launch
                }

                try {
                    // Reloads the camera after a successful update; a NetworkError while reloading
                    // is reported as a failure even though the update itself went through.
                    cameraLiveData.cancel()
                    cameraLiveData.awaitData()
                } catch (exception: NetworkError) {
                    applyStateData.value = NetworkCallState.Failed<Unit>(null, exception)
                    return@launch
                }

                applyStateData.value = NetworkCallState.Succeeded(null, Unit)

                // The cache is cleared only after success, so a failed send leaves the cached
                // edits in place.
                screenRowsCache.clear()
                cameraPreviewLiveData.syncForcedRepeat(repeatCount = 3, repeatDelayMs = 3000L)
            }

            // Navigation happens only when not already on the root, which avoids a needless
            // rebuild.
            val defaultScreen = OsdScreen.COMMON_SETTINGS_SCREEN
            if (previousScreen != defaultScreen) {
                currentScreenData.value = defaultScreen
                publishRows()
            }
        }
    }
}
