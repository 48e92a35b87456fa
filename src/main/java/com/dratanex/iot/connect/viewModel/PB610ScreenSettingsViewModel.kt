package com.dratanex.iot.connect.viewModel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.viewModelScope
import app.ui.theme.ScreenSettingsTheme
import app.ui.theme.ToastTheme
import codec.UserConfigCommandBuilder
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.ui.dev.theme.PB610ThemeKey
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * The PB610 screen settings: wallpaper (presets and custom pictures), text colour, orientation,
 * sent to the connected device with its clock ([deviceMac], else the manager's current device).
 */
class PB610ScreenSettingsViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    deviceMac: String?,
    private val context: Context,
) : PB610BaseViewModel() {
    private val deviceMac: String = deviceMac ?: powerBankBleManager.currentDeviceMac.orEmpty()

    /** The product line's look comes from PB610UseCase, which is not in the build: the standard one. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()
    val screenSettingsTheme: StateFlow<ScreenSettingsTheme> = MutableStateFlow(ScreenSettingsTheme(PB610ThemeKey.STANDARD))

    val connectionStateFlow: Flow<Boolean> = powerBankBleManager.connectionStateFlow(this.deviceMac)

    /** Camera capture bookkeeping the activity keeps here across its recreation. */
    var cameraUri: String? = null
    var cameraFilePath: String? = null
    var cameraCapturePending = false

    private val uiState = MutableStateFlow(
        PB610ScreenSettingsUiState(PRESETS.first(), 0, 0, screenSettingsTheme.value, false)
    )
    val screenSettingsUiState: StateFlow<PB610ScreenSettingsUiState> = uiState

    private val customWallpapers = MutableStateFlow<List<WallpaperState.Custom>>(emptyList())
    private var replacingId: String? = null

    val presetWallpaperItems: Flow<List<PB610WallpaperItem>> =
        uiState.map { s -> PRESETS.map { PB610WallpaperItem(it, it == s.uiSelectedWallpaper) } }

    /** The custom pictures, then the add tile. */
    val customWallpaperItems: Flow<List<PB610WallpaperItem>> = combine(customWallpapers, uiState) { list, s ->
        list.map { PB610WallpaperItem(it, it == s.uiSelectedWallpaper) } + PB610WallpaperItem(null, false)
    }

    private val _sendState = MutableStateFlow<SendState>(SendState.Idle)
    val sendState: StateFlow<SendState> = _sendState
    private var sendJob: Job? = null

    fun selectWallpaper(state: WallpaperState) = uiState.update { it.copy(uiSelectedWallpaper = state) }

    fun selectTextColor(index: Int) = uiState.update { it.copy(textColorIndex = index) }

    fun selectOrientation(index: Int) = uiState.update { it.copy(orientationIndex = index) }

    fun removeCustomWallpaper(custom: WallpaperState.Custom) {
        customWallpapers.update { list -> list.filterNot { it.id == custom.id } }
        if (uiState.value.uiSelectedWallpaper == custom) selectWallpaper(PRESETS.first())
    }

    fun startReplaceCustomWallpaper(id: String) {
        replacingId = id
    }

    fun hasReplacingCustomWallpaper(): Boolean = replacingId != null

    fun clearReplaceCustomWallpaper() {
        replacingId = null
    }

    /** The cropped picture takes the place of the one being replaced and is selected. */
    fun replaceCroppedCustomWallpaper(path: String) {
        val id = replacingId ?: return
        replacingId = null
        val custom = WallpaperState.Custom(id, path)
        customWallpapers.update { list -> list.map { if (it.id == id) custom else it } }
        selectWallpaper(custom)
    }

    /** The cropped picture becomes a new custom wallpaper and is selected. */
    fun saveCroppedCustomWallpaper(path: String) {
        val custom = WallpaperState.Custom(path.substringAfterLast('/'), path)
        customWallpapers.update { it + custom }
        selectWallpaper(custom)
    }

    /** The crop keeps the device screen's aspect ratio (its LCD size from the device info). */
    fun getCropConfig(): CropConfig {
        val (width, height) = screenSize()
        return CropConfig(width.toFloat(), height.toFloat())
    }

    fun isSending(): Boolean = _sendState.value is SendState.Progress

    fun resetSendState() {
        _sendState.value = SendState.Idle
    }

    suspend fun checkConnected(): Boolean = powerBankBleManager.checkConnected(deviceMac)

    /** A running transfer is stopped (the link is gone); it ends as failed. */
    fun cancelWallpaperSend() {
        sendJob?.cancel()
        _sendState.value = SendState.Failure
    }

    /** Asks the device for its user settings and shows the text colour and orientation the device state holds. */
    suspend fun loadUserConfigFromBle() {
        powerBankBleManager.getSession(deviceMac)?.commandService?.getUserConfig()
        val state = powerBankBleManager.deviceDataBaseFlow(deviceMac).value
        uiState.update { s ->
            s.copy(
                textColorIndex = state.textColor?.toInt() ?: s.textColorIndex,
                orientationIndex = state.screenOrientation?.toInt() ?: s.orientationIndex,
            )
        }
    }

    /**
     * Writes text colour, orientation and the current time (setUserConfig), then sends the
     * selected wallpaper as a JPEG of the screen's size in 400-byte frames, reporting progress.
     */
    fun sendSettingsToDevice() {
        sendJob = viewModelScope.launch {
            _sendState.value = SendState.Progress(0)
            val session = powerBankBleManager.getSession(deviceMac)
            if (session == null || !powerBankBleManager.isConnected(deviceMac)) {
                _sendState.value = SendState.Error
                return@launch
            }
            val s = uiState.value
            val outcome = runCatching {
                session.commandService?.setUserConfig(
                    UserConfigCommandBuilder.UserConfigParams(
                        screenOrientation = s.orientationIndex.toByte(),
                        systemTime = System.currentTimeMillis() / 1000,
                        textColor = s.textColorIndex.toByte(),
                    )
                )
                val image = withContext(Dispatchers.IO) { encode(s.uiSelectedWallpaper, s.textColorIndex) }
                session.sendImage(image) { percent -> _sendState.value = SendState.Progress(percent) }.getOrThrow()
            }
            outcome.exceptionOrNull()?.let { AppLogger.error(TAG, "发送屏幕设置失败: ${it.message}", it) }
            _sendState.value = if (outcome.isSuccess) SendState.Success else SendState.Failure
        }
    }

    private fun screenSize(): Pair<Int, Int> {
        val state = powerBankBleManager.deviceDataBaseFlow(deviceMac).value
        return (state.lcdWidth ?: DEFAULT_WIDTH) to (state.lcdHeight ?: DEFAULT_HEIGHT)
    }

    /** The wallpaper scaled to the screen, as JPEG (format 1) with its CRC32 (checksum type 1). */
    private fun encode(wallpaper: WallpaperState, textColor: Int): UserConfigCommandBuilder.ImageDataParams {
        val (width, height) = screenSize()
        val bitmap = when (wallpaper) {
            is WallpaperState.Preset -> ContextCompat.getDrawable(context, wallpaper.res)!!.toBitmap(width, height)
            is WallpaperState.Custom -> Bitmap.createScaledBitmap(
                File(wallpaper.path).inputStream().use { BitmapFactory.decodeStream(it) } ?: error("cannot decode ${wallpaper.path}"),
                width, height, true,
            )
        }
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val crc = CRC32().apply { update(bytes) }.value
        return UserConfigCommandBuilder.ImageDataParams(
            format = 1, width = width, height = height, totalSize = bytes.size,
            checksumValue = ByteArray(4) { (crc shr (8 * it)).toByte() }, imageData = bytes, textColor = textColor.toByte(),
        )
    }

    data class CropConfig(val ratioX: Float, val ratioY: Float)

    private companion object {
        const val TAG = "PB610ScreenSettingsViewModel"
        const val DEFAULT_WIDTH = 240
        const val DEFAULT_HEIGHT = 135

        /** The preset wallpapers (their art is a placeholder in this tree). */
        val PRESETS = listOf(WallpaperState.Preset(0, R.mipmap.pb610_bg_1))
    }
}
