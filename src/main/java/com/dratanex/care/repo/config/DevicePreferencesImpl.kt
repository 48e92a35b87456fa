/*
 * Keeps per-device wallpaper state and device color in a key-value store, keyed by MAC or device
 * code. Custom wallpaper paths and the current selection are stored as JSON text: setters encode
 * with toJsonString, while getters and observe flows decode it, falling back to an empty list or a
 * preset "0" selection when the text is blank or unparsable. migrateWallpaperData turns older data
 * (a plain custom path, a sent path and an integer index) into that JSON form. It runs the
 * custom-path step first, so the selection step sees any CUSTOM selection that step wrote.
 * clearDeviceData deletes all four wallpaper keys for one device.
 */
package com.dratanex.care.repo.config

import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.enum_.WallpaperType
import com.dratanex.care.domain.model.StoredWallpaper
import com.dratanex.iot.connect.ui.user.toJsonString
import json.types.GsonProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import logutil.ErrorLog
import org.koin.core.annotation.Single
import policy.PolicyStoreConfig
import app.storage.KeyValueHelpers as ByteArrayUtils
import app.storage.KeyValueStore
import app.userdata.DeviceColorKey
import app.userdata.Pb610CustomWallpaperPathKey
import app.userdata.Pb610SentWallpaperPathKey
import app.userdata.Pb610WallpaperIndexKey
import app.userdata.Pb610WallpaperSelectionKey
import prefs.WallpaperStore

/**
 * IoT 设备内部配置与轻量状态读写实现。
 */
@Single
public class DevicePreferencesImpl : WallpaperStore {
    /**
     * A concrete subclass lets Gson see the full List<String> element type at runtime instead of
     * an erased List.
     */
    private class StringListTypeToken : TypeToken<List<String>>()

    private class StoredWallpaperTypeToken : TypeToken<StoredWallpaper>()

    /**
     * Built on first access, so the store is opened only when a method actually needs it.
     */
    private val store: KeyValueStore by lazy { KeyValueStore.of(PolicyStoreConfig.Defaults.config) }

    private companion object {
        /**
         * In old data, index 4 marked the custom wallpaper, while migrateOldCurWallpaper treats
         * 0..3 as presets.
         */
        @Deprecated("弱兼容：当前协议已全面使用壁纸选择 JSON；保留 legacy 索引仅用于迁移旧设备数据。")
        const val LEGACY_CUSTOM_WALLPAPER_INDEX = 4
    }

    /**
     * 清理单个设备维度下的壁纸状态缓存。
     */
    override fun clearDeviceData(mac: String) {
        ByteArrayUtils.remove(Pb610WallpaperIndexKey(mac), store)
        ByteArrayUtils.remove(Pb610WallpaperSelectionKey(mac), store)
        ByteArrayUtils.remove(Pb610CustomWallpaperPathKey(mac), store)
        ByteArrayUtils.remove(Pb610SentWallpaperPathKey(mac), store)
    }

    override fun getCustomWallpaperPaths(mac: String): List<String> {
        return decodeCustomWallpaperPaths(getRawCustomWallpaperPath(mac))
    }

    /**
     * 获取设备颜色，存储值为空时返回默认颜色。
     *
     * @param deviceUniqueCode 设备唯一标识，
     * @param defaultColor 默认颜色
     */
    override fun getDeviceColor(deviceUniqueCode: String, defaultColor: String): String {
        return ByteArrayUtils.getValue(DeviceColorKey(deviceUniqueCode), store).ifEmpty { defaultColor }
    }

    /**
     * 获取壁纸索引。
     *
     * @param mac 设备 MAC
     */
    public fun getWallpaperIndex(mac: String): Int {
        return ByteArrayUtils.getValue(Pb610WallpaperIndexKey(mac), store)
    }

    override fun getWallpaperSelection(mac: String): StoredWallpaper {
        return decodeWallpaperSelection(getRawWallpaperSelection(mac))
    }

    override fun migrateWallpaperData(mac: String, onMigrate: (String) -> String) {
        migrateOldCustomWallpapers(mac, onMigrate)
        migrateOldCurWallpaper(mac)
    }

    override fun observeCustomWallpaperPaths(mac: String): Flow<List<String>> {
        // Each raw emission is decoded before distinctUntilChanged, so stored text that differs
        // only by whitespace or blank entries decodes to an equal list and is not emitted again.
        return store.observe(Pb610CustomWallpaperPathKey(mac)).map { decodeCustomWallpaperPaths(it) }
            .distinctUntilChanged()
    }

    override fun observeWallpaperSelection(mac: String): Flow<StoredWallpaper> {
        // Unparsable or blank values are emitted as the preset "0" default, and consecutive values
        // that compare equal are suppressed.
        return store.observe(Pb610WallpaperSelectionKey(mac)).map(::decodeWallpaperSelection)
            .distinctUntilChanged()
    }

    override fun setCustomWallpaperPaths(mac: String, paths: List<String>) {
        ByteArrayUtils.setValue(Pb610CustomWallpaperPathKey(mac), store, encodeCustomWallpaperPaths(paths))
    }

    override fun setDeviceColor(deviceUniqueCode: String, color: String) {
        ByteArrayUtils.setValue(DeviceColorKey(deviceUniqueCode), store, color)
    }

    public fun setWallpaperIndex(mac: String, index: Int) {
        ByteArrayUtils.setValue(Pb610WallpaperIndexKey(mac), store, index)
    }

    override fun setWallpaperSelection(mac: String, selection: StoredWallpaper) {
        ByteArrayUtils.setValue(Pb610WallpaperSelectionKey(mac), store, encodeWallpaperSelection(selection))
    }

    /**
     * Blank input returns an empty list without parsing, and a parse failure is logged and also
     * gives an empty list. Entries are trimmed and blanks dropped; for example, [" a ",""] decodes
     * to [a].
     */
    internal fun decodeCustomWallpaperPaths(rawValue: String): List<String> {
        return rawValue.trim().ifEmpty { null }
            ?.let { raw ->
                try {
                    GsonProvider.gson.fromJson<List<String>>(raw, StringListTypeToken().type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLog.logError("safeParseJson error type: List msg:", e.message, "JsonExt", null)
                    null
                }
            }
            ?.map(String::trim)
            ?.filter(String::isNotEmpty)
            .orEmpty()
    }

    internal fun decodeWallpaperSelection(rawValue: String): StoredWallpaper {
        // Blank or malformed text falls back to the preset "0" selection, so callers never receive
        // null.
        return parseWallpaperSelection(rawValue.trim()) ?: defaultWallpaper()
    }

    private fun defaultWallpaper(): StoredWallpaper {
        return StoredWallpaper(
            type = WallpaperType.PRESET,
            value = "0",
        )
    }

    private fun encodeCustomWallpaperPaths(paths: List<String>): String {
        return paths.toJsonString()
    }

    private fun encodeWallpaperSelection(selection: StoredWallpaper): String {
        return selection.toJsonString()
    }

    private fun getRawCustomWallpaperPath(mac: String): String {
        return ByteArrayUtils.getValue(Pb610CustomWallpaperPathKey(mac), store)
    }

    private fun getRawSentWallpaperPath(mac: String): String {
        return ByteArrayUtils.getValue(Pb610SentWallpaperPathKey(mac), store)
    }

    private fun getRawWallpaperSelection(mac: String): String {
        return ByteArrayUtils.getValue(Pb610WallpaperSelectionKey(mac), store)
    }

    private fun migrateOldCurWallpaper(mac: String) {
        // Trimmed so the later comparison with the re-encoded form ignores surrounding whitespace.
        val currentRaw = getRawWallpaperSelection(mac).trim()
        val parsed = parseWallpaperSelection(currentRaw)
        // The legacy index is consulted only when no valid JSON selection exists. Index 2 becomes
        // PRESET "2"; index 4, or any value outside 0..3, becomes PRESET "0".
        val migrated = parsed ?: run {
            val legacyIndex = getWallpaperIndex(mac)
            if (legacyIndex in 0..3) {
                StoredWallpaper(
                    type = WallpaperType.PRESET,
                    value = legacyIndex.toString(),
                )
            } else {
                defaultWallpaper()
            }
        }
        val migratedRaw = encodeWallpaperSelection(migrated)
        // Writes only when the encoded form differs, so repeating the migration over an already
        // canonical value leaves the store untouched.
        if (currentRaw != migratedRaw) {
            ByteArrayUtils.setValue(Pb610WallpaperSelectionKey(mac), store, migratedRaw)
        }
    }

    private fun migrateOldCustomWallpapers(mac: String, onMigrate: (String) -> String) {
        val rawPath = getRawCustomWallpaperPath(mac).trim()
        // 如果已经是 JSON 数组，则说明已迁移过，跳过
        if (rawPath.startsWith("[")) {
            ByteArrayUtils.remove(Pb610SentWallpaperPathKey(mac), store)
            return
        }
        val curWallpaperIndex = getWallpaperIndex(mac)
        val sentWallpaperPath = when (curWallpaperIndex) {
            // The sent path matters only when the legacy index points at the custom wallpaper.
            LEGACY_CUSTOM_WALLPAPER_INDEX -> getRawSentWallpaperPath(mac).trim()
            else -> ""
        }
        if (rawPath.isEmpty() && sentWallpaperPath.isEmpty()) {
            return
        }

        val safePath = rawPath.trim()
        val safeSent = sentWallpaperPath.trim()
        // Example: with index 4, raw "a.png" and sent "a.png", only the sent path is converted,
        // giving one entry and a CUSTOM selection. If raw is "b.png" instead, the entries become
        // [onMigrate(a.png), onMigrate(b.png)] and the selection uses the sent one.
        val isSamePath = safePath == safeSent
        val hasSent = curWallpaperIndex == LEGACY_CUSTOM_WALLPAPER_INDEX && safeSent.isNotEmpty()
        val sentStored = if (hasSent) safeSent else null
        // onMigrate runs at most once for the sent path and once for the custom path, and is
        // skipped for a custom path equal to the sent one.
        val sentEncrypted = sentStored?.let(onMigrate)
        val pathResult = if (safePath.isEmpty()) {
            null
        } else if (isSamePath && hasSent) {
            null
        } else {
            onMigrate(safePath)
        }
        // 构造新列表：将迁移后的非空路径放入列表
        val entries = listOfNotNull(sentEncrypted, pathResult)
        // With any index other than 4 (e.g. 2 with raw "b.png"), the converted path is listed but
        // no selection is written here.
        val migratedWallpaperValue = when (curWallpaperIndex) {
            LEGACY_CUSTOM_WALLPAPER_INDEX -> {
                if (hasSent) sentEncrypted else pathResult
            }
            else -> null
        }
        if (migratedWallpaperValue != null) {
            setWallpaperSelection(
                mac,
                StoredWallpaper(
                    type = WallpaperType.CUSTOM,
                    value = migratedWallpaperValue,
                ),
            )
        }
        // The list is never empty here: the earlier return handles the case where both paths are
        // blank.
        setCustomWallpaperPaths(mac, entries)
        // The sent-path key is removed after its value has been folded into the list and
        // selection.
        ByteArrayUtils.remove(Pb610SentWallpaperPathKey(mac), store)
    }

    private fun parseWallpaperSelection(raw: String): StoredWallpaper? {
        // Empty input returns null so callers can choose their own fallback, such as the legacy
        // index.
        if (raw.isEmpty()) {
            return null
        }
        return try {
            // A parse exception is logged and turned into null rather than propagated.
            GsonProvider.gson.fromJson<StoredWallpaper>(raw, StoredWallpaperTypeToken().type)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError("safeParseJson error type: StoredWallpaper msg:", e.message, "JsonExt", null)
            null
        }
    }
}
