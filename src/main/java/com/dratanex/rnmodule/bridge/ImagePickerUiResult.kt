package com.dratanex.rnmodule.bridge

import android.net.Uri

/** What a pickImage request of [ImagePickerUiCapability] ends with. */
sealed class ImagePickerUiResult {
    /** The cropped picture, a file the caller now owns. */
    data class Selected(val uri: Uri) : ImagePickerUiResult()

    /** The source dialog, gallery, camera or crop screen was closed without a picture. */
    object Cancelled : ImagePickerUiResult()
}
