package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 删除文件参数
 */

data class DeleteFileParams(
    val filePath: String = ""
) : BaseBean
