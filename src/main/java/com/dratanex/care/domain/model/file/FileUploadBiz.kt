/*
 * Lists upload purposes, each tied to a fixed integer code.
 */
package com.dratanex.care.domain.model.file

enum class FileUploadBiz(val code: Int) {
    AppAvatar(10),
    AppLog(20),
    FeedbackImage(90),
    ChargerWallpaper(100)
}
