/*
 * Runs one JS-initiated image pick as a suspending call: handle shows a source dialog, then either
 * the camera (after a permission request when needed) or the gallery, and sends the chosen image
 * through a UCrop crop whose output URI settles the pending deferred. Four ActivityResult
 * launchers, registered under instance-unique keys, feed back into shared state: the waiter
 * deferred, the externalUiState marker naming which outside screen owes a result, and the camera
 * and crop temp files in the cache dir. Each launcher callback first passes hasActiveRequest, so
 * stale or mismatched results are dropped. Apart from release's cancel, complete and fail are the
 * only paths that settle the waiter. The instance is offered to UiCapabilityDispatcher only while
 * its activity is resumed, and release tears everything down once.
 */
package com.dratanex.rnmodule.bridge

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.facebook.react.bridge.ReadableMap
import com.dratanex.care.repo.LocaleManager
import com.dratanex.commonui.dialog.ImageSelectDialog
import com.dratanex.iot.connect.R
import com.dratanex.rnmodule.data.NaviImagePickerData
import com.dratanex.rnmodule.data.toImagePickerData
import com.yalantis.ucrop.UCrop
import app.bridge.BridgeHandler
import logging.AppLogger
import kotlinx.coroutines.CompletableDeferred
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

// JS 发起的页面弹窗能力，由 pickImage、裁剪和临时文件清理组成。
class ImagePickerUiCapability(
    private var activity: AppCompatActivity?,
    registry: ActivityResultRegistry
) : BridgeHandler, DefaultLifecycleObserver {

    companion object {
        /**
         * TARGET is the key this handler is registered under with the dispatcher;
         * ACTION_PICK_IMAGE is the only action handle accepts.
         */
        const val TARGET = "imagePickerUi"
        const val ACTION_PICK_IMAGE = "pickImage"

        private const val TAG = "ImagePickerUiCapability"
        private const val DIALOG_TAG = "ImageSelectDialog"
        /**
         * Used only by release when an external screen is still open, so files it may be writing
         * or reading are not removed under it.
         */
        private const val RELEASE_FILE_CLEANUP_DELAY_MS = 60_000L

        /**
         * Shared across instances; each instance takes the next value, which goes into launcher
         * keys and temp file names so two instances on one registry never share a key or a file.
         */
        private val nextInstanceId = AtomicLong(0L)

        // 临时文件可能仍被 UCrop 或外部回调短暂引用，因此释放后延迟删除。
        private fun scheduleReleasedFileCleanup(files: List<File>) {
            // The posted block captures only the file list, so it still runs after the instance is
            // released; a failed delete is logged and the loop moves on to the next file.
            Handler(Looper.getMainLooper()).postDelayed({
                files.forEach { file ->
                    try {
                        if (file.exists() && !file.delete()) {
                            AppLogger.error(TAG, "release cleanup: failed to delete temporary file", IllegalStateException("Temporary file delete failed"))
                        }
                    } catch (e: Exception) {
                        AppLogger.error(TAG, "release cleanup: failed to delete temporary file", e)
                    }
                }
            }, RELEASE_FILE_CLEANUP_DELAY_MS)
        }
    }

    /**
     * Marks which outside screen has been launched, so a result is accepted only by the callback
     * of that kind; NONE means nothing outside is pending.
     */
    enum class ExternalUiState {
        NONE,
        GALLERY,
        CAMERA_PERMISSION,
        CAMERA,
        CROP
    }

    /**
     * Set once by release; complete, fail, requireHost and hasActiveRequest all check it so
     * nothing acts after teardown.
     */
    private val released = AtomicBoolean(false)
    private val instanceId = nextInstanceId.incrementAndGet()

    private var request: NaviImagePickerData? = null
    private var waiter: CompletableDeferred<ImagePickerUiResult>? = null
    private var selectDialog: ImageSelectDialog? = null
    private var cameraFile: File? = null
    private var cropFile: File? = null
    /**
     * Set when a dialog option is tapped so the fragment-destroyed callback can tell a choice from
     * a plain dismissal.
     */
    private var sourceChosen = false
    /**
     * True after the JS caller cancelled while an outside screen was open; it blocks new requests
     * until that screen's result arrives and the temp files can be deleted.
     */
    private var waitingForCancelledUiCallback = false
    private var externalUiState = ExternalUiState.NONE

    /**
     * Registered with recursive = false, so only fragments added directly to the activity's
     * fragment manager are reported here.
     */
    private val dialogLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fragmentManager: FragmentManager, fragment: Fragment) {
            // 弹窗在未选择来源时被销毁，视为关闭弹窗并取消当前请求。
            if (fragment === selectDialog && !sourceChosen && waiter != null && !released.get()) {
                selectDialog = null
                complete(ImagePickerUiResult.Cancelled)
            }
        }
    }

    /**
     * A null uri means the user left the picker without choosing, which ends the request as
     * Cancelled instead of an error.
     */
    private val galleryLauncher: ActivityResultLauncher<String> =
        registry.register(
            launcherKey("gallery"),
            ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            if (!hasActiveRequest(ExternalUiState.GALLERY)) {
                return@register
            }
            if (uri == null) {
                complete(ImagePickerUiResult.Cancelled)
            } else {
                startCrop(uri)
            }
        }

    /**
     * A denial fails the request with SecurityException, which reaches the JS caller as the
     * exception thrown from handle.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registry.register(
            launcherKey("cameraPermission"),
            ActivityResultContracts.RequestPermission()
        ) { granted: Boolean ->
            if (!hasActiveRequest(ExternalUiState.CAMERA_PERMISSION)) {
                return@register
            }
            if (granted) {
                launchCamera()
            } else {
                fail(SecurityException("Camera permission denied"))
            }
        }

    /**
     * Because EXTRA_OUTPUT was set, the photo is in cameraFile rather than the result intent, so
     * the file is rewrapped as a FileProvider URI for the crop step.
     */
    private val cameraLauncher: ActivityResultLauncher<Intent> =
        registry.register(
            launcherKey("camera"),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (!hasActiveRequest(ExternalUiState.CAMERA)) {
                return@register
            }
            if (result.resultCode == Activity.RESULT_OK) {
                val file = cameraFile
                if (file == null) {
                    fail(IllegalStateException("Camera output is unavailable"))
                } else {
                    startCrop(cameraUriFor(file))
                }
            } else {
                complete(ImagePickerUiResult.Cancelled)
            }
        }

    private val cropLauncher: ActivityResultLauncher<Intent> =
        registry.register(
            launcherKey("crop"),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            if (!hasActiveRequest(ExternalUiState.CROP)) {
                return@register
            }
            // RESULT_OK with an output URI yields Selected; RESULT_ERROR uses UCrop's error when
            // present; any other code, such as a back press, is Cancelled.
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    if (data == null) {
                        fail(IllegalStateException("UCrop returned no result data"))
                        return@register
                    }
                    val uri = UCrop.getOutput(data)
                    if (uri == null) {
                        fail(IllegalStateException("UCrop returned no output"))
                    } else {
                        complete(ImagePickerUiResult.Selected(uri))
                    }
                }

                UCrop.RESULT_ERROR -> {
                    fail(data?.let { UCrop.getError(it) } ?: IllegalStateException("UCrop failed"))
                }

                else -> complete(ImagePickerUiResult.Cancelled)
            }
        }

    init {
        activity?.lifecycle?.addObserver(this)
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            dialogLifecycleCallbacks,
            false
        )
        // Registration waits for RESUMED; if the host is not yet resumed, onResume does it later.
        if (activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            UiCapabilityDispatcher.register(TARGET, this)
        }
    }

    /**
     * Only one request runs at a time: a second call while a waiter exists, or while a cancelled
     * outside screen still owes its result, throws IllegalStateException.
     */
    override suspend fun handle(action: String, params: ReadableMap): Any? {
        if (action != ACTION_PICK_IMAGE) {
            val error = IllegalArgumentException("Unsupported image picker action: $action")
            AppLogger.error(TAG, "handle: unsupported action", error)
            throw error
        }
        if (waiter != null || waitingForCancelledUiCallback) {
            val error = IllegalStateException("Image picker request already in progress")
            AppLogger.error(TAG, "handle: concurrent image picker request", error)
            throw error
        }

        request = params.toImagePickerData()
        val operation = CompletableDeferred<ImagePickerUiResult>()
        waiter = operation

        // Suspends until complete, fail or release settles operation; release's cancel surfaces
        // here as CancellationException.
        return try {
            showSourceDialog()
            operation.await()
        } catch (e: CancellationException) {
            // 已启动外部 UI 后不能立即清理临时文件，需等待系统回调确认不再引用这些文件。
            waitingForCancelledUiCallback =
                !released.get() && externalUiState != ExternalUiState.NONE
            // The dialog may still be showing if the caller cancelled before a source was chosen.
            selectDialog?.dismissAllowingStateLoss()
            selectDialog = null
            if (!waitingForCancelledUiCallback) {
                externalUiState = ExternalUiState.NONE
                cleanupOwnedFiles()
            }
            throw e
        } finally {
            // Clears state only when waiter still points at this call's deferred, leaving alone a
            // waiter already cleared elsewhere, as release does.
            if (waiter === operation) {
                waiter = null
                request = null
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (!released.get()) {
            UiCapabilityDispatcher.register(TARGET, this)
        }
    }

    /**
     * Paired with onResume, so the dispatcher only holds this handler while the page is in the
     * foreground.
     */
    override fun onPause(owner: LifecycleOwner) {
        UiCapabilityDispatcher.unregister(TARGET, this)
    }

    override fun release() {
        // compareAndSet makes release idempotent; only the first call does any work.
        if (!released.compareAndSet(false, true)) {
            return
        }

        val hostActivity = activity
        // Snapshot taken before state is reset: with an outside screen open, both files go to
        // delayed deletion; otherwise cleanupOwnedFiles below deletes them at once, which must
        // happen before cameraFile and cropFile are nulled.
        val filesToDelete = if (externalUiState == ExternalUiState.NONE) {
            emptyList()
        } else {
            listOfNotNull(cameraFile, cropFile)
        }

        // Makes the await in handle throw; since released is already true, that catch block does
        // not wait for a late callback.
        waiter?.cancel(CancellationException("Image picker capability released"))
        waiter = null
        request = null

        selectDialog?.dismissAllowingStateLoss()
        selectDialog = null

        UiCapabilityDispatcher.unregister(TARGET, this)
        if (filesToDelete.isEmpty()) {
            cleanupOwnedFiles()
        } else {
            scheduleReleasedFileCleanup(filesToDelete)
        }
        cameraFile = null
        cropFile = null
        externalUiState = ExternalUiState.NONE

        // Each unregister is wrapped so one failure is logged and the remaining ones still run;
        // hostActivity was captured because activity is nulled last.
        releaseResource("fragment lifecycle callbacks") {
            hostActivity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(
                dialogLifecycleCallbacks
            )
        }
        releaseResource("lifecycle observer") { hostActivity?.lifecycle?.removeObserver(this) }
        releaseResource("gallery launcher") { galleryLauncher.unregister() }
        releaseResource("camera permission launcher") { cameraPermissionLauncher.unregister() }
        releaseResource("camera launcher") { cameraLauncher.unregister() }
        releaseResource("crop launcher") { cropLauncher.unregister() }
        activity = null
    }

    private fun showSourceDialog() {
        val host = requireHost()
        // Reset per request so a choice from an earlier dialog does not hide a dismissal of this
        // one.
        sourceChosen = false
        val dialog = ImageSelectDialog(
            LocaleManager.app.getString(R.string.str100000000000257),
            LocaleManager.app.getString(R.string.str100000000000005),
            LocaleManager.app.getString(R.string.str100000000000036)
        )
        selectDialog = dialog
        // First option is the camera path, second the gallery; both mark the choice and drop the
        // dialog reference before the dialog is destroyed, so the destroy callback does not
        // cancel.
        dialog.firstOptionAction = {
            sourceChosen = true
            selectDialog = null
            requestCameraPermission()
        }
        dialog.secondOptionAction = {
            sourceChosen = true
            selectDialog = null
            try {
                // State is set before launch so the gallery callback matches it in
                // hasActiveRequest.
                externalUiState = ExternalUiState.GALLERY
                galleryLauncher.launch("image/*")
            } catch (e: Exception) {
                fail(e)
            }
        }

        // A failure to show the dialog fails the request instead of leaving handle suspended.
        try {
            dialog.show(host.supportFragmentManager, DIALOG_TAG)
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun requestCameraPermission() {
        val context = requireHost()
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        // With the permission already held, the permission screen is skipped and CAMERA_PERMISSION
        // is never set.
        if (granted) {
            launchCamera()
            return
        }
        try {
            externalUiState = ExternalUiState.CAMERA_PERMISSION
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun launchCamera() {
        // A missing host fails the request here rather than throwing, since this also runs from
        // launcher callbacks.
        val context = try {
            requireHost()
        } catch (e: Exception) {
            fail(e)
            return
        }

        try {
            // File name joins instance id and current time, e.g. rn_camera_3_<millis>.jpg, so
            // repeated shots from one instance do not reuse a name.
            val file = File(
                context.cacheDir,
                "rn_camera_${instanceId}_${System.currentTimeMillis()}.jpg"
            )
            cameraFile = file
            val uri = cameraUriFor(file)
            // The read/write grant flags apply to the URIs in the intent's data and clipData, so
            // setting clipData lets the camera app write to the FileProvider URI.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                clipData = ClipData.newUri(context.contentResolver, "camera_output", uri)
            }
            externalUiState = ExternalUiState.CAMERA
            cameraLauncher.launch(intent)
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun startCrop(sourceUri: Uri) {
        // Local copy of the field, read once so the checks and the size use the same value.
        val request = request
        if (request == null) {
            fail(IllegalStateException("Image picker request is missing"))
            return
        }
        val context = try {
            requireHost()
        } catch (e: Exception) {
            fail(e)
            return
        }

        try {
            val file = File(
                context.cacheDir,
                "rn_crop_${instanceId}_${System.currentTimeMillis()}.jpg"
            )
            cropFile = file
            val options = UCrop.Options().apply {
                setToolbarColor(Color.TRANSPARENT)
                setStatusBarColor(Color.TRANSPARENT)
            }
            // A zero height throws IllegalArgumentException, which the catch turns into a failed
            // request instead of a division by zero below.
            require(request.height != 0)
            // Width 400 and height 300 give an aspect ratio of 1.333:1 and a result capped at
            // 400x300; toFloat avoids integer division, which would give 1.
            val intent = UCrop.of(sourceUri, Uri.fromFile(file))
                .withAspectRatio(request.width / request.height.toFloat(), 1f)
                .withMaxResultSize(request.width, request.height)
                .withOptions(options)
                .getIntent(context)

            externalUiState = ExternalUiState.CROP
            cropLauncher.launch(intent)
        } catch (e: Exception) {
            fail(e)
        }
    }

    /**
     * The authority is the application package name plus ".provider"; getUriForFile throws
     * IllegalArgumentException if the file lies outside the provider's configured paths.
     */
    private fun cameraUriFor(file: File): Uri {
        val context = requireHost()
        return FileProvider.getUriForFile(
            context,
            "${context.applicationContext.packageName}.provider",
            file
        )
    }

    private fun complete(result: ImagePickerUiResult) {
        if (released.get()) {
            return
        }
        // No waiter means a result arrived after the caller went away, so only the temp files are
        // cleaned and the cancelled-callback wait ends.
        val operation = waiter
        if (operation == null) {
            waitingForCancelledUiCallback = false
            cleanupOwnedFiles()
            return
        }

        if (result is ImagePickerUiResult.Selected) {
            // 成功时只删除相机原图，裁剪结果交由调用方使用。
            deleteCameraFile()
            // Forgetting cropFile without deleting it hands the cropped image to the caller; later
            // cleanups no longer touch it.
            cropFile = null
        }
        externalUiState = ExternalUiState.NONE
        // Completed before cleanup, so on Selected the crop file survives and on other results
        // both files are deleted after the caller is resumed.
        operation.complete(result)
        if (result !is ImagePickerUiResult.Selected) {
            cleanupOwnedFiles()
        }
    }

    /**
     * completeExceptionally makes the await in handle rethrow error, after which handle's finally
     * clears waiter and request; state and files are reset here.
     */
    private fun fail(error: Throwable) {
        if (released.get()) {
            return
        }
        AppLogger.error(TAG, "image picker UI operation failed", error)
        waiter?.completeExceptionally(error)
        waitingForCancelledUiCallback = false
        externalUiState = ExternalUiState.NONE
        cleanupOwnedFiles()
    }

    /**
     * Returns true only while the waiter is active and the callback kind matches externalUiState;
     * a matching callback awaited after cancellation cleans the temp files and returns false.
     */
    private fun hasActiveRequest(callbackState: ExternalUiState): Boolean {
        if (released.get()) {
            return false
        }
        if (waiter?.isActive == true) {
            if (externalUiState == callbackState) {
                return true
            }
            AppLogger.error(
                TAG,
                "image picker received a callback for an inactive UI state",
                IllegalStateException(
                    "Expected callback state=$externalUiState, actual=$callbackState"
                )
            )
            return false
        }
        if (waitingForCancelledUiCallback && externalUiState == callbackState) {
            // 取消后的 ActivityResult 到达后才安全清理临时文件。
            waitingForCancelledUiCallback = false
            externalUiState = ExternalUiState.NONE
            cleanupOwnedFiles()
            return false
        }
        if (waitingForCancelledUiCallback) {
            AppLogger.error(
                TAG,
                "image picker received an unexpected cancelled callback",
                IllegalStateException(
                    "Expected callback state=$externalUiState, actual=$callbackState"
                )
            )
        }
        return false
    }

    /**
     * Nulling both fields keeps a second cleanup from touching files that may by then belong to a
     * new request.
     */
    private fun cleanupOwnedFiles() {
        deleteCameraFile()
        cropFile?.let { deleteOwnedFile(it, "crop output") }
        cameraFile = null
        cropFile = null
    }

    private fun deleteCameraFile() {
        cameraFile?.let { deleteOwnedFile(it, "camera source") }
        cameraFile = null
    }

    /**
     * A file that no longer exists counts as deleted; failures are logged, never thrown, so
     * cleanup cannot break the result path.
     */
    private fun deleteOwnedFile(file: File, kind: String) {
        try {
            if (file.exists() && !file.delete()) {
                AppLogger.error(TAG, "cleanup: failed to delete $kind", IllegalStateException("Temporary file delete failed"))
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "cleanup: failed to delete $kind", e)
        }
    }

    /**
     * Throws after release even if activity has not yet been nulled.
     */
    private fun requireHost(): AppCompatActivity =
        activity?.takeUnless { released.get() }
            ?: run {
                val error = IllegalStateException("Image picker page has been released")
                AppLogger.error(TAG, "image picker UI host is unavailable", error)
                throw error
            }

    /**
     * Produces keys like rn.imagePickerUi.3.gallery, unique per instance and launcher kind.
     */
    private fun launcherKey(type: String): String = "rn.imagePickerUi.$instanceId.$type"

    private fun releaseResource(name: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            AppLogger.error(TAG, "release: failed to unregister $name", e)
        }
    }
}
