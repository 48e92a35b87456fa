/*
 * Gets an image for one activity from the camera or the gallery, optionally runs it through a
 * uCrop crop step, and hands the final Uri to resultCallback. Gallery picks come back through the
 * registered pickLauncher. Camera captures and crops come back as classic activity results, so the
 * host activity must forward onActivityResult to handleActivityResult. The camera writes into a
 * fixed temp file shared via FileProvider, and crops go to a fixed cache file, so each new capture
 * or crop overwrites the last one. The companion's rotateImageInCache separately rewrites an image
 * file, rotated, in place.
 */
package com.dratanex.commonui.utils

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.permission.PermissionResult
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import logging.AppLogger
import java.io.File
import java.io.FileOutputStream

class ImagePickerHelper(
    private val activity: AppCompatActivity
) {
    companion object {
        const val MIME_IMAGE_ALL: String = "image/*"

        /**
         * startCrop calls UCrop.start(activity) without a request code, so crop results arrive
         * under uCrop's own code. This value must match that code for handleActivityResult to
         * route them.
         */
        const val REQUEST_CODE_CROP = 69
        const val REQUEST_CODE_GALLERY = 10001
        const val REQUEST_CODE_CAMERA_CAPTURE = 10002

        /**
         * Decodes the file, rotates it by rotateDegrees and writes it back over the same path at
         * quality 100, then returns the absolute path. For example, 90 degrees turns a 400x300
         * image into 300x400. It runs on the IO dispatcher and checks for cancellation between
         * steps, so a cancelled caller stops before the next costly step and before the file is
         * overwritten.
         */
        suspend fun rotateImageInCache(imagePath: String, rotateDegrees: Float, bitmapFormat: Bitmap.CompressFormat): String =
            withContext(Dispatchers.IO) {
                val imageFile = File(imagePath)

                var srcBitmap: Bitmap? = null
                var rotatedBitmap: Bitmap? = null

                try {
                    // A missing or undecodable file raises IllegalArgumentException via require,
                    // which the catch logs and rethrows. Other exceptions, such as I/O errors,
                    // propagate without being logged.
                    require(imageFile.exists()) { "Image file not found: $imagePath" }

                    coroutineContext.ensureActive()
                    srcBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                    require(srcBitmap != null) { "Failed to decode bitmap" }

                    val matrix = Matrix().apply { postRotate(rotateDegrees) }
                    coroutineContext.ensureActive()
                    rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)

                    coroutineContext.ensureActive()
                    FileOutputStream(imageFile).use { out ->
                        rotatedBitmap.compress(bitmapFormat, 100, out)
                    }

                    return@withContext imageFile.absolutePath

                } catch (e: IllegalArgumentException) {
                    AppLogger.e(ImagePickerHelper::class.java.simpleName,"rotateImageInCache fail: ${e.message}",null)
                    throw e
                } finally {
                    srcBitmap?.recycle()
                    // createBitmap can return the source itself when nothing changes (for example,
                    // 0 degrees on an immutable bitmap). The second recycle is skipped in that
                    // case so one bitmap is not recycled twice.
                    if (rotatedBitmap != srcBitmap) rotatedBitmap?.recycle()
                }
            }
    }

    /**
     * Set by pickFromCamera and read back when the camera result arrives. Both fields are null on
     * a fresh instance, which is why the camera branch falls back to the temp file.
     */
    private var photoFile: File? = null
    private var photoUri: Uri? = null

    /**
     * Receives the final image Uri: the crop output when cropEnabled is true, otherwise the picked
     * or captured Uri directly.
     */
    var resultCallback: ((Uri) -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    /**
     * Registers during construction, so the helper must be created before the activity reaches
     * STARTED. A null uri (picker dismissed) does nothing, and neither callback runs.
     */
    private val pickLauncher =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                if (cropEnabled) {
                    startCrop(uri)
                } else {
                    resultCallback?.invoke(uri)
                }

            }
        }

    /**
     * Uses the external app-specific Pictures directory when available, otherwise an internal one
     * created on demand. The FileProvider paths must cover the chosen location for getUriForFile
     * to succeed.
     */
    private fun getCameraTempFile(): File {
        val baseDir =
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(activity.filesDir, Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        return File(baseDir, "camera_capture_temp.jpg")
    }


    /**
     * When true, each picked or captured image goes through startCrop before resultCallback fires.
     */
    var cropEnabled = true

    /**
     * Passed straight to uCrop. The defaults ask for a square crop scaled down to at most 172x172
     * pixels.
     */
    var aspectRatioX = 1f
    var aspectRatioY = 1f
    var maxResultWidth = 172
    var maxResultHeight = 172

    /** Drops the callbacks (they hold the screen) when the screen goes away. */
    fun release() {
        resultCallback = null
        cancelCallback = null
    }

    /**
     * Returns true when the result is consumed. Only a non-OK camera result or a crop error calls
     * cancelCallback; other cancels return false.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            // Checked before the OK block so a cancelled capture calls cancelCallback and consumes
            // the result. A cancelled crop or gallery result instead falls through to false.
            REQUEST_CODE_CAMERA_CAPTURE -> if (resultCode != Activity.RESULT_OK) {
                cancelCallback?.invoke()
                return true
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CROP -> {
                    // An OK crop with no output Uri falls through, and the method ends by
                    // returning false.
                    val croppedImageUri = UCrop.getOutput(data!!)
                    if (croppedImageUri != null) {
                        resultCallback?.invoke(croppedImageUri)
                        return true
                    }
                }
                REQUEST_CODE_GALLERY -> {
                    val photoUri = data?.data
                    if (photoUri != null) {
                        if (cropEnabled) {
                            startCrop(photoUri)
                        } else {
                            resultCallback?.invoke(photoUri)
                        }
                        return true
                    }
                }
                REQUEST_CODE_CAMERA_CAPTURE -> {
                    // Prefers the Uri saved by pickFromCamera. On a fresh instance it rebuilds one
                    // from the temp file, but only if the camera actually wrote that file.
                    val uri = photoUri ?: getCameraTempFile().takeIf { it.exists() }?.let {
                        FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext.packageName + ".provider",
                            it
                        )
                    }
                    if (uri != null) {
                        if (cropEnabled) {
                            startCrop(uri)
                        } else {
                            resultCallback?.invoke(uri)
                        }
                        return true
                    }
                }
            }
        }
        // A crop failure arrives under uCrop's error result code; it is reported to cancelCallback
        // and consumed.
        if (requestCode == REQUEST_CODE_CROP && resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!)
            cancelCallback?.invoke()
            return true
        }
        return false

    }

    /**
     * Requests the camera permission in the activity's lifecycle scope, then launches the capture.
     * A denied permission ends with no callback, while a failure building or starting the intent
     * calls cancelCallback.
     */
    fun pickFromCamera() {
        activity.lifecycleScope.launchCoroutine {
            val result = PermissionRequester.requestPermissions(
                activity,
                arrayOf(Permission.CAMERA)
            )
            if (result is PermissionResult.Granted) {
                val context = activity
                try {
                    photoFile = getCameraTempFile()
                    photoUri = FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".provider",
                        photoFile!!
                    )
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // Grant flags apply to an intent's data and clipData, not to its extras.
                    // Putting the output Uri in clipData as well lets the camera app write to it.
                    intent.clipData = ClipData.newUri(activity.contentResolver, "camera_output", photoUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                    context.startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    cancelCallback?.invoke()
                }
            }
        }

    }

    @Suppress("DEPRECATION")
    fun pickFromGallery() {
        // Results come back through pickLauncher rather than handleActivityResult. A launch
        // failure is only printed.
        try {
            pickLauncher.launch(MIME_IMAGE_ALL)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startCrop(imageUri: Uri) {
        val activity = activity
        try {
            // Uses a fixed destination in cacheDir, so each crop overwrites the previous result.
            // The Uri reaches handleActivityResult through UCrop.getOutput.
            val destinationUri: Uri = Uri.fromFile(File(activity.cacheDir, "zc_wallpaper_cropped_image" + ".jpg"))
            val options: UCrop.Options = UCrop.Options()
            options.setToolbarColor(Color.TRANSPARENT)
            options.setStatusBarColor(Color.TRANSPARENT)
            // Opens the crop screen for a result. Failures here are only printed, and no callback
            // runs.
            UCrop.of(imageUri, destinationUri)
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .withMaxResultSize(maxResultWidth, maxResultHeight)
                .withOptions(options)
                .start(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
