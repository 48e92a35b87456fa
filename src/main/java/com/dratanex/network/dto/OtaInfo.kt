/*
 * Holds a versioned file's metadata as plain fields, including its URL, size, MD5 and publish
 * details; every field defaults to zero or an empty string.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class OtaInfo(
    val id:Int = 0,
    val softwareSerialNo: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val fileName: String = "",
    val status: Int = 0,
    val fileUrl: String = "",
    val fileSize: Int = 0,
    val fileMd5: String = "",
    val changeList: String = "",
    val upgradeMode: String = "",
    val publishTime: String = "",
    val softwareFileMode: String = ""
):BaseBean
