/*
 * Bottom-anchored dialog for choosing an image source: taking a photo or picking from the album.
 * setupViews sets the title and wires three buttons. Each button sends one DialogState through
 * sendResult and then dismisses the dialog. The photo and album rows send a DataState carrying the
 * matching ImagePickerResult, while the close icon sends an empty LoadingState instead.
 */
package com.dratanex.iot.connect.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.DialogImagePickerBinding
import com.dratanex.uikit.dialog.BaseDialogFragment
import com.dratanex.uikit.dialog.DialogState

/**
 * 图片选择对话框。
 * 提供两种选择方式：
 * 1. 从相册选取
 * 2. 拍照
 */
class ImagePickerDialog(@Suppress("UNUSED_PARAMETER") ignored: Int) : BaseDialogFragment<DialogImagePickerBinding, ImagePickerResult>() {

    /**
     * Android recreates fragments through a no-argument constructor, and this one supplies it by
     * passing 0 to the primary constructor.
     */
    constructor() : this(0)

    @get:LayoutRes
    override val layoutRes: Int
        get() = R.layout.dialog_image_picker

    @StringRes
    private val titleResId: Int = R.string.str100000000000257

    /**
     * The dialog sits at the bottom of the screen and closes on back press or an outside tap.
     */
    override val gravity: Int = Gravity.BOTTOM
    override val cancelable: Boolean = true
    override val canceledOnTouchOutside: Boolean = true

    override fun createBinding(view: View): DialogImagePickerBinding = DialogImagePickerBinding.bind(view)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        binding.tvTitle.setText(titleResId)

        binding.ivClose.setOnClickListener {
            sendResult(DialogState.LoadingState<ImagePickerResult>())
            dismiss()
        }

        binding.llTakePhoto.setOnClickListener {
            sendResult(DialogState.DataState(ImagePickerResult.TAKE_PHOTO))
            dismiss()
        }

        binding.llSelectFromAlbum.setOnClickListener {
            sendResult(DialogState.DataState(ImagePickerResult.SELECT_FROM_ALBUM))
            dismiss()
        }
    }
}
