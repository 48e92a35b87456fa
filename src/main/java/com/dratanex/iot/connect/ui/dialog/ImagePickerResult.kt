package com.dratanex.iot.connect.ui.dialog

import java.io.Serializable

/**
 * 图片选择结果。
 */
enum class ImagePickerResult : Serializable {
    /**
     * 拍照
     */
    TAKE_PHOTO,
    /**
     * 从相册选取
     */
    SELECT_FROM_ALBUM
}
