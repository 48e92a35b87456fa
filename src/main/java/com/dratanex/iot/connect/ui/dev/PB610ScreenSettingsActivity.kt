/*
 * Screen settings page for the PB610 where the user picks a text colour, an orientation and a
 * preset or custom wallpaper, then sends the settings to the device. Taps go to view model
 * selectors, and the view model's state flows are collected back into the selection marks,
 * wallpaper grids and send progress. A custom wallpaper comes from the camera or the picker, goes
 * through UCrop at the view model's aspect ratio, and the cropped file is either saved new or
 * replaces the item chosen for replacement. The pending photo's file and URI are mirrored into the
 * view model, so after recreation onCreate and onResume can still find and crop the shot.
 */
package com.dratanex.iot.connect.ui.dev

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dratanex.common.ext.collectStateInLifecycle
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.commonui.utils.applyInsetPadding
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsViewModel
import com.dratanex.iot.connect.viewModel.SendState
import com.dratanex.iot.connect.viewModel.WallpaperState
import com.dratanex.uikit.dialog.LoadingDialogHelper
import com.dratanex.uikit.dialog.UActionItem
import com.dratanex.uikit.dialog.UActionSheet
import com.yalantis.ucrop.UCrop
import databinding.ActivityPb610ScreenSettingsBinding
import java.io.File
import kotlinx.coroutines.delay
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import formatting.BytesFormatter
import app.ui.theme.ScreenSettingsTheme

class PB610ScreenSettingsActivity : PB610BaseActivity() {

    /**
     * Assigned in onCreate right after super.onCreate; as a lateinit, any access before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityPb610ScreenSettingsBinding
    val viewModel by viewModel<PB610ScreenSettingsViewModel> { KoinParametersProvider(this, 4)() as ParametersHolder }
    /**
     * Reads the view model's current theme on every access with no caching; onCreate uses it once
     * to mark selections before any collector has run.
     */
    val screenSettingsState: ScreenSettingsTheme
        get() = viewModel.screenSettingsTheme.value

    // 本地缓存：标记页面是否经历了重建（ bundle != null ），用于控制是否重新执行蓝牙配置读取业务
    private var restoredFromState = false
    /**
     * The camera target is kept here and copied to and from the view model, so a recreated
     * activity can still locate the photo it asked the camera to write.
     */
    private var cameraUri: Uri? = null
    private var cameraFile: File? = null
    /**
     * Lazy, and first created by applyThemeSelection in onCreate, before the RecyclerView receives
     * it.
     */
    val presetAdapter by lazy { PB610ScreenSettingsAdapterAction(this, 1).invoke() as PB610WallpaperAdapter }

    val customAdapter by lazy { ScreenSettingsWallpaperAction(this, 1).invoke() as PB610WallpaperAdapter }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 标记重建状态：只要 bundle 不为 null，说明是通过系统存档恢复的页面
        restoredFromState = savedInstanceState != null

        // Restored before anything else, because onResume relies on cameraUri and cameraFile to
        // resume a crop after recreation.
        cameraUri = viewModel.cameraUri?.toUri()
        cameraFile = viewModel.cameraFilePath?.let { File(it) }

        binding = ActivityPb610ScreenSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        installInsetsListener(binding.topBar.root)
        
        // 默认主题选中
        applyThemeSelection(screenSettingsState)

        binding.topBar.backButton.setOnClickListener(PB610OpenClickListener(this, 1))
        // Converts 12 dp to pixels using the screen density; for example, density 3.0 gives a 36
        // px corner radius.
        val previewCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
        binding.ivPreviewImage.clipToOutline = true
        binding.ivPreviewImage.outlineProvider = RoundOutlineProvider(previewCornerRadius)

        binding.ivPreviewImage.post(InvalidateOutlineRunnable(this))

        binding.rvPresetWallpapers.apply {
            // Two columns with no item animator, so selection refreshes redraw cells without
            // change animations.
            layoutManager = GridLayoutManager(this@PB610ScreenSettingsActivity, 2)
            adapter = presetAdapter
            itemAnimator = null
        }
        binding.rvCustomWallpapers.apply {
            layoutManager = GridLayoutManager(this@PB610ScreenSettingsActivity, 2).apply {
                // Span sizes here come from WallpaperSpanSizeLookup, while the preset grid keeps
                // every item at the default span of one.
                spanSizeLookup = WallpaperSpanSizeLookup(this@PB610ScreenSettingsActivity)
            }
            adapter = customAdapter
            itemAnimator = null
        }

        val orientationCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
        binding.ivOrientationUp.clipToOutline = true
        binding.ivOrientationUp.outlineProvider = RoundRectOutlineProvider2(orientationCornerRadius)
        binding.ivOrientationDown.clipToOutline = true
        binding.ivOrientationDown.outlineProvider = RoundRectOutlineProvider2(orientationCornerRadius)
        binding.ivOrientationUp.post(ScreenSettingsOutlineRunnable(this))
        binding.ivOrientationDown.post(OutlineInvalidateTask(this, 2))

        bindPB610ToastTheme(viewModel = viewModel)
        startBleDisconnectObserver(viewModel.connectionStateFlow)

        collectStateInLifecycle(viewModel.presetWallpaperItems) { items -> PresetWallpaperObserver(this)(items) }
        collectStateInLifecycle(viewModel.customWallpaperItems) { items -> CustomWallpaperObserver(this)(items) }
        // Each UI state emission reapplies the marks; the emitted theme supplies only the icon,
        // and the indexes are re-read from the view model inside applyThemeSelection.
        collectStateInLifecycle(viewModel.screenSettingsUiState) {
            applyThemeSelection(it.theme)
        }
        collectStateInLifecycle(viewModel.sendState) { SendStateObserver(this)(it) }
        collectStateInLifecycle(viewModel.connectionStateFlow) { connected -> SendEnabledObserver(this)(connected) }

        // 页面非重建时才从蓝牙读取屏幕设置
        if (!restoredFromState) {
            lifecycleScope.launchCoroutine { LoadScreenSettingsTask(this@PB610ScreenSettingsActivity)() }
        }

        setupClickListeners()
        binding.root.applyInsetPadding(false, true)
    }

    override fun onResume() {
        super.onResume()
        // Recovery path for a photo whose result was not handled; when onActivityResult has
        // already run, it cleared the pending flag and this does nothing.
        resumePendingCameraCrop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only non-null values are written, so a missing field never overwrites a path already
        // stored in the view model.
        cameraUri?.let { viewModel.cameraUri = it.toString() }
        cameraFile?.let { viewModel.cameraFilePath = it.absolutePath }
    }

    override fun onStop() {
        super.onStop()
        // Only dismissed; the next Progress state shows the loading dialog again.
        LoadingDialogHelper.dismissLoading()
    }

    private fun setupClickListeners() {
        binding.flTextColorDark.setOnClickListener(PB610ActionClickListener(this, 1))

        binding.flTextColorLight.setOnClickListener(PB610SettingsClickListener(this, 3))

        binding.flOrientationUp.setOnClickListener(PB610BaseNavClickListener(this, 1))

        binding.flOrientationDown.setOnClickListener(PB610MultiTargetClickListener(this, 1))

        binding.btnSend.setOnClickListener {
            // Ignores taps while a send is in progress, so a double tap does not start a second
            // transfer.
            if (viewModel.isSending()) return@setOnClickListener
            viewModel.sendSettingsToDevice()
        }
    }


    fun onBackClick(view: View) {
        finish()
    }

    /**
     * Index 0 is the one applyThemeSelection marks on ivTextColorDarkSelected and 1 on the light
     * view; the orientation handlers below follow the same 0/1 mapping.
     */
    fun onTextColorDarkClick(view: View) {
        viewModel.selectTextColor(0)
    }

    fun onTextColorLightClick(view: View) {
        viewModel.selectTextColor(1)
    }

    fun onOrientationUpClick(view: View) {
        viewModel.selectOrientation(0)
    }

    fun onOrientationDownClick(view: View) {
        viewModel.selectOrientation(1)
    }

    private fun applyThemeSelection(theme: ScreenSettingsTheme) {
        // Only the chosen text colour and orientation show the theme's mark; 0 clears the others.
        val state = viewModel.screenSettingsUiState.value
        // Passing resource 0 to setImageResource clears the image, so exactly one view per group
        // shows the icon when the index is 0 or 1.
        binding.ivTextColorDarkSelected.setImageResource(if (state.textColorIndex == 0) theme.selectIcon else 0)
        binding.ivTextColorLightSelected.setImageResource(if (state.textColorIndex == 1) theme.selectIcon else 0)
        binding.ivOrientationUpSelected.setImageResource(if (state.orientationIndex == 0) theme.selectIcon else 0)
        binding.ivOrientationDownSelected.setImageResource(if (state.orientationIndex == 1) theme.selectIcon else 0)

        // Both grids are refreshed so that wallpaper selection marks follow the same state change
        // as the colour and orientation marks.
        presetAdapter.refreshSelection()
        customAdapter.refreshSelection()
    }

    fun replaceCustomWallpaper(item: WallpaperState.Custom) {
        // The item to replace is recorded before the sheet opens; handleCropResult later checks
        // hasReplacingCustomWallpaper to choose between replacing and saving new.
        viewModel.startReplaceCustomWallpaper(item.id)
        showImageSourceSheet()
    }

    private fun hasCameraOutput(): Boolean {
        // A file counts as output only if it exists and holds at least one byte; a 0-byte file
        // left by a cancelled capture returns false.
        return cameraFile?.let { file -> file.exists() && file.length() > 0L } == true
    }

    fun showImageSourceSheet() {
        val actions = listOf(
            UActionItem(
                itemId = "take_photo",
                iconRes = R.drawable.ic_uikit_came,
                text = getString(R.string.str100000000000005)
            ),
            UActionItem(
                itemId = "select_from_album",
                iconRes = R.drawable.ic_uikit_image,
                text = getString(R.string.str100000000000036)
            )
        )
        UActionSheet.newInstance(
            actions,
            titleRes = R.string.str100000000000257,
            mode = UActionSheet.Mode.INSTANT
        ).show(supportFragmentManager) {
            onItemClick = { item -> MultiActionFunction(this@PB610ScreenSettingsActivity, 0).invoke(listOf(item)) }
        }
    }

    /**
     * The chosen image comes back in onActivityResult under REQUEST_PICK_IMAGE and goes straight
     * to cropping.
     */
    fun launchPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }

        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE)
    }

    fun launchCamera() {
        try {
            // The timestamp gives each capture its own file in cacheDir; the FileProvider
            // authority must match a provider declared for this package, or getUriForFile throws.
            val photoFile = File(cacheDir, "pb610_capture_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
            // The target and the pending flag are stored before the camera starts, so they are
            // already in place if the activity is recreated while the camera is open.
            cameraFile = photoFile
            cameraUri = uri
            viewModel.cameraCapturePending = true
            viewModel.cameraUri = uri.toString()
            viewModel.cameraFilePath = photoFile.absolutePath

            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (packageManager.resolveActivity(this, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    val context = this@PB610ScreenSettingsActivity
                    showToast(context, context.getString(R.string.str100000000000261), false)
                    // A non-local return from the inline apply block, so launchCamera exits
                    // without starting any activity when no camera app resolves.
                    return
                }
            }
            startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE)
        } catch (throwable: Throwable) {
            // Any failure while preparing the capture clears the pending flag so that onResume
            // does not try to crop.
            viewModel.cameraCapturePending = false
            AppLogger.error(TAG, "启动拍照失败: ${throwable.message}", throwable)
            showToast(this, getString(R.string.str100000000000262), false)
        }
    }

    private fun startCrop(sourceUri: Uri) {
        // The crop is locked to the view model's ratio, and the result is written to a new
        // timestamped file in cacheDir.
        val cropConfig = viewModel.getCropConfig()
        val options = UCrop.Options().apply {
            setToolbarColor(0)
            setStatusBarColor(0)
        }
        val destinationUri = Uri.fromFile(File(cacheDir, "pb610_custom_wallpaper_${System.currentTimeMillis()}.jpg"))
        AppLogger.debug(
            TAG,
            "startCropWithUri: start crop, targetRatio=${cropConfig.ratioX}:${cropConfig.ratioY}, uri=${BytesFormatter.mask(sourceUri.toString())}"
        )
        // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP and either RESULT_OK
        // or UCrop.RESULT_ERROR.
        UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(cropConfig.ratioX, cropConfig.ratioY)
            .withOptions(options)
            .start(this)
    }

    private fun resumePendingCameraCrop() {
        if (!viewModel.cameraCapturePending) {
            return
        }

        val capturedUri = cameraUri
        // Cropping needs both the stored URI and a non-empty file; otherwise the flag stays set
        // and the next resume checks again.
        if (capturedUri == null || !hasCameraOutput()) {
            return
        }

        AppLogger.debug(TAG, "tryResumePendingCameraCrop: recover camera output and start crop, uri=${BytesFormatter.mask(capturedUri.toString())}")
        // Cleared before cropping so that a later onResume does not start a second crop of the
        // same photo.
        viewModel.cameraCapturePending = false
        startCrop(capturedUri)
    }

    private fun handlePickImageResult(data: Intent?) {
        val sourceUri = data?.data
        sourceUri?.let { startCrop(sourceUri) }
    }

    private fun handleTakePhotoResult(resultCode: Int, data: Intent?) {
        viewModel.cameraCapturePending = false

        // The stored URI wins whenever it exists and either the result is OK or the file has data,
        // so a non-OK code with a written file still crops. For example, RESULT_CANCELED with a
        // 0-byte file and no OK result yields null and is only logged; data.data is used only when
        // the result is OK and no URI was stored.
        val capturedUri = when {
            cameraUri != null && (resultCode == RESULT_OK || hasCameraOutput()) -> cameraUri
            resultCode == RESULT_OK -> data?.data
            else -> null
        }
        capturedUri?.let {
            AppLogger.debug(TAG, "handleTakePhotoResult: start crop, resultCode=$resultCode, hasCameraOutput=${hasCameraOutput()}, uri=${BytesFormatter.mask(it.toString())}")
            startCrop(it)
        } ?: AppLogger.info(
            TAG,
            "handleTakePhotoResult: camera result ignored, resultCode=$resultCode, cameraUriInitialized=${cameraUri != null}, hasCameraOutput=${hasCameraOutput()}"
        )
    }

    /**
     * Each of the three early exits logs and shows the same failure toast; path works because the
     * destination was built with Uri.fromFile.
     */
    private fun handleCropResult(data: Intent?) {
        if (data == null) {
            AppLogger.error(TAG, "onActivityResult: UCrop 返回 data 为空", null)
            showToast(this, getString(R.string.str100000000000262), false)
            return
        }
        val croppedUri = UCrop.getOutput(data) ?: run {
            AppLogger.error(TAG, "onActivityResult: UCrop 输出 Uri 为空", null)
            showToast(this, getString(R.string.str100000000000262), false)
            return
        }
        val croppedFilePath = croppedUri.path ?: run {
            AppLogger.error(TAG, "onActivityResult: UCrop 输出路径为空, uri=${BytesFormatter.mask(croppedUri.toString())}", null)
            showToast(this, getString(R.string.str100000000000262), false)
            return
        }
        if (viewModel.hasReplacingCustomWallpaper()) {
            viewModel.replaceCroppedCustomWallpaper(croppedFilePath)
        } else {
            viewModel.saveCroppedCustomWallpaper(croppedFilePath)
        }
    }

    private fun handleCropError(data: Intent?) {
        val throwable = data?.let(UCrop::getError)
        AppLogger.error(TAG, "onActivityResult: 图片裁剪失败: ${throwable?.message}", null)
        // The UCrop error message is shown when there is one, falling back to the generic failure
        // string.
        val message = throwable?.message ?: getString(R.string.str100000000000262)
        showToast(this, message, false)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results count only on RESULT_OK, camera results are always passed on so an
        // unexpected code can still recover a written file, and other request codes are ignored.
        when {
            requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK -> handlePickImageResult(data)
            requestCode == REQUEST_CAPTURE_IMAGE -> handleTakePhotoResult(resultCode, data)
            requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK -> handleCropResult(data)
            requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR -> handleCropError(data)
        }
    }

    /**
     * Suspends because Success and Failure wait 500 ms after dismissing the dialog before the
     * toast. Every terminal state calls resetSendState, so the same outcome can appear again on
     * the next send.
     */
    suspend fun renderSendState(sendState: SendState) {
        when (sendState) {
            SendState.Idle -> {
                LoadingDialogHelper.dismissLoading()
            }

            is SendState.Progress -> {
                // The shared loading dialog is shown once and its text updated in place. For
                // example, percent 45 shows the loading text followed by "(45%)".
                val progressMessage = "${getString(R.string.str100000000000264)}(${sendState.percent}%)"
                LoadingDialogHelper.showLoading(supportFragmentManager, progressMessage)
            }

            SendState.Success -> {
                LoadingDialogHelper.dismissLoading()
                delay(500L)
                showToast(this, getString(R.string.str100000000000263), true)
                viewModel.resetSendState()
            }

            SendState.Failure -> {
                LoadingDialogHelper.dismissLoading()
                delay(500)
                showFailToast()
                viewModel.resetSendState()
            }

            SendState.Error -> {
                LoadingDialogHelper.dismissLoading()
                // Error shows its alert toast with no delay, through runOnUiThread and the alert
                // toast type instead of showToast.
                runOnUiThread { ToastManager.getInstance().showToast(this, getString(R.string.str152943596767232), false, 1000, PB610ToastType.ALERT) }
                viewModel.resetSendState()
            }
        }
    }

    private suspend fun showFailToast() {
        // The failure toast appears only when checkConnected returns true; when it is false, this
        // method shows nothing.
        if (viewModel.checkConnected())
            showToast(this, getString(R.string.str100000000000262), false)
    }

    companion object {
        private const val TAG = "PB610ScreenSettingsActivity"
        /**
         * Request codes matched in onActivityResult to route picker and camera results.
         */
        private const val REQUEST_PICK_IMAGE = 101
        private const val REQUEST_CAPTURE_IMAGE = 102
    }
}
