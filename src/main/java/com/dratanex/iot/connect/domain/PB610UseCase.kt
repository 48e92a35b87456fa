/*
 * Keeps per-device wallpaper state and works out a PB610 device's product variant and its themes.
 * The wallpaper methods first normalize the MAC. They then read and write the custom path list and
 * the current selection through WallpaperStore on the IO dispatcher, and delete image files as
 * paths leave the list or the selection. The variant checks find the device's product serial
 * number in DeviceRepository's device list. They either read the current value once or observe it
 * as a Flow that emits only on change, then map the serial to a flag or theme. createWallpaperFile
 * and migrateCustomWallpaperFile build the same per-device folder under the app files directory.
 */
package com.dratanex.iot.connect.domain

import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.enum_.WallpaperType
import com.dratanex.care.domain.model.StoredWallpaper
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.repo.LocaleManager
import com.dratanex.iot.connect.ui.dev.theme.PB610ThemeKey
import app.ui.theme.DashboardThemeFactory
import app.ui.theme.DetailTheme
import app.ui.theme.ScreenSettingsTheme
import app.ui.theme.ToastTheme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Factory
import prefs.WallpaperStore
import app.device.product.PowerBankModel

@Factory
class PB610UseCase(
    private val deviceRepository: DeviceRepository,
    private val devicePreferences: WallpaperStore,
) {
    private companion object {
        /**
         * Parent folder inside filesDir; each device gets a subfolder named from its sanitized
         * MAC.
         */
        const val WALLPAPER_DIR_NAME = "pb610_wallpapers"
    }

    /**
     * Fallback selection used by clearCustomWallpapers when the active wallpaper was a custom one.
     */
    private fun defaultWallpaper(): StoredWallpaper =
        StoredWallpaper(type = WallpaperType.PRESET, value = "0")

    /**
     * Matches bleMac exactly against the raw deviceMac, not the normalized one; no match or a null
     * MAC gives null.
     */
    private fun findProductSerialNo(devices: List<DeviceInfo2>, deviceMac: String?): String? =
        devices.firstOrNull { it.bleMac == deviceMac }?.productSerialNo

    private fun isCollaborationProductSerialNo(productSerialNo: String?): Boolean {
        // Trimming and upper-casing make " abc " compare equal to "ABC"; a null serial never
        // matches.
        val normalized = productSerialNo?.trim()?.uppercase()
        return normalized == PowerBankModel.PowerBankType.PowerBankType196614.getDisplayName()
    }

    private fun isForeignTradeProductSerialNo(productSerialNo: String?): Boolean {
        val normalized = productSerialNo?.trim()?.uppercase()
        return normalized == PowerBankModel.PowerBankType.PowerBankType196623.getDisplayName()
    }

    private fun isStandardProductSerialNo(productSerialNo: String?): Boolean {
        val normalized = productSerialNo?.trim()?.uppercase()
        // Any non-blank serial other than the collaboration one counts, so a foreign-trade serial
        // is also standard; a serial of "  " trims to "" and is not standard.
        return normalized.isNullOrEmpty().not() && normalized != PowerBankModel.PowerBankType.PowerBankType196614.getDisplayName()
    }



    /**
     * Null or empty MACs share the single "default" slot; any other value passes through
     * unchanged.
     */
    private fun normalizeMac(deviceMac: String?): String = deviceMac.takeIf { it.isNullOrEmpty().not() } ?: "default"

    suspend fun addCustomWallpaper(deviceMac: String, path: String) =
        withContext(Dispatchers.IO) {
            val file = File(path)
            // A blank or missing file is ignored silently; duplicates are not checked, so the same
            // path can be appended twice.
            if (path.isBlank() || file.isFile.not()) return@withContext
            val mac = normalizeMac(deviceMac)
            val current = loadCustomWallpapers(mac).toMutableList()
            current.add(path)
            devicePreferences.setCustomWallpaperPaths(mac, current)
        }

    suspend fun clearCustomWallpapers(deviceMac: String) =
        withContext(Dispatchers.IO) {
            val mac = normalizeMac(deviceMac)
            val paths = loadCustomWallpapers(mac)
            // Files are deleted before the list is emptied, and a failed delete (false) is
            // ignored.
            paths.forEach { File(it).delete() }
            devicePreferences.setCustomWallpaperPaths(mac, emptyList())
            val currentWallpaper = loadCurWallpaper(mac)
            // A preset selection is left as it is; only a custom one is reset to the default
            // preset.
            if (currentWallpaper.type == WallpaperType.CUSTOM) {
                devicePreferences.setWallpaperSelection(mac, defaultWallpaper())
            }
        }

    fun createWallpaperFile(deviceMac: String): File {
        val mac = normalizeMac(deviceMac)
        // Example: "AA:BB:CC" becomes "AA_BB_CC", keeping only characters that are safe in a
        // folder name.
        val folderName = mac.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val dir = File(LocaleManager.app.filesDir, "$WALLPAPER_DIR_NAME/$folderName")
        // Only builds the path and does not create the directory, so callers must call mkdirs
        // before writing; the millisecond and nano timestamps keep names distinct.
        return File(dir, "wallpaper_${System.currentTimeMillis()}_${System.nanoTime()}.jpg")
    }

    fun isCollaboration(deviceMac: String): Boolean {
        // Reads a one-off snapshot of the device list, so the result does not follow later
        // changes; the observe variants do.
        val devices = deviceRepository.deviceListFlow.value
        val productSerialNo = findProductSerialNo(devices = devices, deviceMac = deviceMac)
        return isCollaborationProductSerialNo(productSerialNo)
    }

    fun isForeignTrade(deviceMac: String): Boolean {
        val devices = deviceRepository.deviceListFlow.value
        val productSerialNo = findProductSerialNo(devices = devices, deviceMac = deviceMac)
        return isForeignTradeProductSerialNo(productSerialNo)
    }

    fun isStandard(deviceMac: String): Boolean {
        val devices = deviceRepository.deviceListFlow.value
        val productSerialNo = findProductSerialNo(devices = devices, deviceMac = deviceMac)
        return isStandardProductSerialNo(productSerialNo)
    }



    fun loadCurWallpaper(deviceMac: String): StoredWallpaper {
        return devicePreferences.getWallpaperSelection(normalizeMac(deviceMac))
    }

    fun loadCustomWallpapers(deviceMac: String): List<String> =
        devicePreferences.getCustomWallpaperPaths(normalizeMac(deviceMac))

    /**
     * Passes the store a callback that copies each stored path into this device's folder and
     * returns the new path, or null when the file is gone.
     */
    suspend fun migrateWallpaperData(deviceMac: String) = withContext(Dispatchers.IO) {
        val mac = normalizeMac(deviceMac)
        devicePreferences.migrateWallpaperData(mac) { path ->
            migrateCustomWallpaperFile(mac, path)
        }
    }

    fun observeCurWallpaper(deviceMac: String): Flow<StoredWallpaper> {
        val mac = normalizeMac(deviceMac)
        return devicePreferences.observeWallpaperSelection(mac)
    }

    fun observeCustomWallpapers(deviceMac: String): Flow<List<String>> {
        val mac = normalizeMac(deviceMac)
        return devicePreferences.observeCustomWallpaperPaths(mac)
    }



    /**
     * 观察产品主题（根据设备serialNo判断）
     */
    fun observeDetailTheme(deviceMac: String): Flow<DetailTheme> =
        observeProductSerialNo(deviceMac).map { productSerialNo ->
            DashboardThemeFactory.createTheme(isStandardProductSerialNo(productSerialNo))
        }.distinctUntilChanged()

    /**
     * 观察是否为联名款
     */
    fun observeIsCollaboration(deviceMac: String): Flow<Boolean> = observeProductSerialNo(deviceMac).map { productSerialNo ->
        isCollaborationProductSerialNo(productSerialNo)
    }.distinctUntilChanged()

    fun observeIsForeignTrade(deviceMac: String): Flow<Boolean> = observeProductSerialNo(deviceMac).map { productSerialNo ->
        isForeignTradeProductSerialNo(productSerialNo)
    }.distinctUntilChanged()

    /**
     * The other observe methods build on this flow; distinctUntilChanged stops changes to other
     * devices from re-emitting.
     */
    fun observeProductSerialNo(deviceMac: String): Flow<String?> =
        deviceRepository.deviceListFlow.map { devices ->
            findProductSerialNo(devices = devices, deviceMac = deviceMac)
        }.distinctUntilChanged()

    /**
     * 观察屏幕设置主题
     */
    fun observeScreenSettingsTheme(deviceMac: String): Flow<ScreenSettingsTheme> =
        observeProductSerialNo(deviceMac).map { productSerialNo ->
            val standard = isStandardProductSerialNo(productSerialNo)
            // A null serial, for example a device not yet in the list, is non-standard and so maps
            // to COLLABORATION.
            val key = if (standard) {
                PB610ThemeKey.STANDARD
            } else {
                PB610ThemeKey.COLLABORATION
            }
            when (key) {
                PB610ThemeKey.COLLABORATION -> ScreenSettingsTheme(key = PB610ThemeKey.COLLABORATION)
                PB610ThemeKey.STANDARD -> ScreenSettingsTheme(key = PB610ThemeKey.STANDARD)
            }
        }.distinctUntilChanged()

    /**
     * 观察Toast主题
     */
    fun observeToastTheme(deviceMac: String): Flow<ToastTheme> =
        observeProductSerialNo(deviceMac).map { productSerialNo ->
            DashboardThemeFactory.createToastAnimations(isStandardProductSerialNo(productSerialNo))
        }.distinctUntilChanged()

    /**
     * 删除自定义壁纸
     * 如果该路径正是当前生效壁纸，则本次只修改列表，不删除磁盘文件。
     */
    suspend fun removeCustomWallpaper(deviceMac: String, path: String): Boolean =
        withContext(Dispatchers.IO) {
            val mac = normalizeMac(deviceMac)
            val current = loadCustomWallpapers(mac).toMutableList()
            // remove drops only the first occurrence; returns false with nothing changed when the
            // path is not listed.
            if (!current.remove(path)) return@withContext false
            val active = loadCurWallpaper(mac)
            // The file of the active wallpaper stays on disk so it still displays;
            // saveCurWallpaper deletes it once the selection moves away from the unlisted path.
            val activeIsSelected = active.type == WallpaperType.CUSTOM && active.value == path
            // The shortened list is saved before any file is deleted.
            devicePreferences.setCustomWallpaperPaths(mac, current)
            if (!activeIsSelected) {
                File(path).delete()
            }
            true
        }

    suspend fun replaceCustomWallpaper(deviceMac: String, oldPath: String?, newPath: String): Boolean =
        withContext(Dispatchers.IO) {
            val newFile = File(newPath)
            if (newPath.isBlank() || newFile.isFile.not()) return@withContext false
            val mac = normalizeMac(deviceMac)
            val current = loadCustomWallpapers(mac).toMutableList()
            // A null oldPath, or one not in the list, gives -1 and the call fails; only the first
            // occurrence is replaced.
            val index = oldPath?.let(current::indexOf) ?: -1
            if (index < 0) return@withContext false
            current[index] = newPath
            devicePreferences.setCustomWallpaperPaths(mac, current)
            // When oldPath equals newPath the file was edited in place, so it is kept.
            if (oldPath != newPath) {
                File(oldPath).delete()
            }
            true
        }


    suspend fun saveCurWallpaper(deviceMac: String, wallpaper: StoredWallpaper): Boolean =
        withContext(Dispatchers.IO) {
            val mac = normalizeMac(deviceMac)
            val customPaths = loadCustomWallpapers(mac)
            // A custom selection must point at a listed path; presets are accepted without a
            // check.
            if (wallpaper.type == WallpaperType.CUSTOM && customPaths.contains(wallpaper.value).not()) return@withContext false
            val previous = loadCurWallpaper(mac)
            devicePreferences.setWallpaperSelection(mac, wallpaper)
            // Example: after removeCustomWallpaper drops the active "/a.jpg" from the list,
            // selecting a preset deletes "/a.jpg" here; a previous path still in the list is kept.
            if (previous.type == WallpaperType.CUSTOM && previous.value != wallpaper.value && customPaths.contains(previous.value).not()) {
                File(previous.value).delete()
            }
            true
        }


    private fun migrateCustomWallpaperFile(mac: String, path: String): String? {
        val source = File(path)
        // A missing source gives null instead of a copied path.
        if (source.isFile.not()) return null
        val folderName = mac.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val targetDir = File(LocaleManager.app.filesDir, "$WALLPAPER_DIR_NAME/$folderName")
        // A file already under the device folder is returned as is, so running the migration again
        // does not copy it a second time.
        if (source.absolutePath.startsWith(targetDir.absolutePath)) return source.absolutePath
        val target = createWallpaperFile(mac)
        target.parentFile?.mkdirs()
        // Copies rather than moves, so the source file stays where it was.
        source.copyTo(target, overwrite = true)
        return target.absolutePath
    }





}
