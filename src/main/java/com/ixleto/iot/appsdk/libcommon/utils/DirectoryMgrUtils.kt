/*
 * Resolves the app's video, audio, screenshot, log and cache folders once per process, creates
 * them, and exposes their paths as static properties. init must run before any lateinit path is
 * read, or Kotlin throws UninitializedPropertyAccessException. Each folder uses the app-specific
 * external files directory when isExternalStorageAvailable is true. It falls back to a subfolder
 * of the internal files directory when storage is unavailable or the lookup throws. The data,
 * files and cache directory paths get a trailing slash; the five folder paths do not.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.os.Environment
import java.io.File

object DirectoryMgrUtils {
    const val videoFolderName = "Video_RTCX"
    const val audioFolderName = "Audio_RTCX"
    const val screenshotFolderName = "Screenshot_RTCX"
    const val logFolderName = "Log_RTCX"
    const val cacheFolderName = "Cache_RTCX"

    /**
     * JvmStatic lets Java callers read these as static members instead of through INSTANCE.
     */
    @JvmStatic
    lateinit var videoRecorderDir: String
    @JvmStatic
    lateinit var audioRecorderDir: String       //录音保存路径
    @JvmStatic
    lateinit var screenshotDir: String          //截屏保存路径
    /**
     * Without JvmStatic, Java callers reach this through INSTANCE or through the static appLogDir
     * getter below.
     */
    lateinit var logDir: String
    @JvmStatic
    lateinit var cacheDir: String
    private lateinit var AppDataDir: String
    private lateinit var AppFilesDir: String
    @JvmStatic
    lateinit var AppCacheDir: String

    @JvmStatic
    val appLogDir: String
        get() = logDir

    /**
     * Set only after all five folders are resolved, so a later init returns at once and keeps the
     * paths from the first context.
     */
    private var initialized = false


    /**
     * init directory manager.
     * environment must ready.
     *
     * @return directoryMgrUtils
     */
    fun init(context: Context): DirectoryMgrUtils {
        if (initialized) {
            return this
        }
        AppDataDir = context.applicationInfo.dataDir
        // The slash lets callers append a file name by concatenation, for example "/data/app"
        // becomes "/data/app/".
        if(!AppDataDir.endsWith("/")) AppDataDir += "/"
        AppFilesDir = context.filesDir.absolutePath
        if(!AppFilesDir.endsWith("/")) AppFilesDir += "/"
        AppCacheDir = context.cacheDir.absolutePath
        if(!AppCacheDir.endsWith("/")) AppCacheDir += "/"

        // getExternalFilesDir can return null when storage is not usable; the !! turns that into
        // an exception that the catch answers with the internal path.
        audioRecorderDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(audioFolderName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + audioFolderName
            }
        } catch (e: Exception) {
            "${context.filesDir.absolutePath}${File.separator}${audioFolderName}"
        }
        // mkdirs also creates missing parents; its result is not checked, so the path is kept even
        // if creation fails.
        audioRecorderDir.run {
            val dir: File = File(this)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }

        videoRecorderDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(videoFolderName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + videoFolderName
            }
        } catch (e: Exception) {
            "${context.filesDir.absolutePath}${File.separator}${videoFolderName}"
        }
        videoRecorderDir.run {
            val dir: File = File(this)
            if(!dir.exists()) {
                dir.mkdirs()
            }
        }

        logDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(logFolderName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + logFolderName
            }
        }catch (e:java.lang.Exception) {
            "${context.filesDir.absolutePath}${File.separator}${logFolderName}"
        }
        logDir.run {
            val dir = File(this)
            if(!dir.exists()) {
                dir.mkdirs()
            }
        }

        cacheDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(cacheFolderName)!!.absolutePath
            } else {
                context.filesDir.absolutePath + File.separator + cacheFolderName
            }
        }catch (e:Exception) {
            "${context.filesDir.absolutePath}${File.separator}${cacheFolderName}"
        }
        cacheDir.run {
            val dir = File(this)
            if(!dir.exists()) dir.mkdirs()
        }

        screenshotDir = try {
            if (isExternalStorageAvailable()) {
                context.getExternalFilesDir(screenshotFolderName)!!.absolutePath
            }else {
                context.filesDir.absolutePath + File.separator + screenshotFolderName
            }
        }catch (e:Exception) {
            "${context.filesDir.absolutePath}${File.separator}${screenshotFolderName}"
        }
        screenshotDir.run {
            val dir = File(this)
            if(!dir.exists()) dir.mkdirs()
        }
        initialized = true
        return this
    }

    /**
     * 判断存储卡是否可以用，可读写
     */
    @JvmStatic
    fun isExternalStorageAvailable(): Boolean {
        // True only when storage is mounted read-write and not removable, so a removable card
        // counts as unavailable and internal storage is used instead.
        return (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                && Environment.MEDIA_MOUNTED_READ_ONLY != Environment.getExternalStorageState()
                && !Environment.isExternalStorageRemovable())
    }
}
