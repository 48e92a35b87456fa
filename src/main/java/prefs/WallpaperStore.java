/*
 * Declares wallpaper storage keyed by a device id string, holding the current StoredWallpaper
 * selection, a list of custom wallpaper paths and a device color. The selection and the path list
 * can be read once or observed as a Flow. migrateWallpaperData takes a String-to-String function,
 * and clearDeviceData takes only the id.
 */
package prefs;

import com.dratanex.care.domain.model.StoredWallpaper;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

public interface WallpaperStore {
    StoredWallpaper getWallpaperSelection(String deviceId);

    Flow<List<String>> observeCustomWallpaperPaths(String deviceId);

    List<String> getCustomWallpaperPaths(String deviceId);

    Flow<StoredWallpaper> observeWallpaperSelection(String deviceId);

    String getDeviceColor(String deviceId, String defaultColor);

    void migrateWallpaperData(String deviceId, Function1<? super String, String> pathMapper);

    void setCustomWallpaperPaths(String deviceId, List<String> paths);

    void setDeviceColor(String deviceId, String color);

    void setWallpaperSelection(String deviceId, StoredWallpaper storedWallpaper);

    void clearDeviceData(String deviceId);
}
