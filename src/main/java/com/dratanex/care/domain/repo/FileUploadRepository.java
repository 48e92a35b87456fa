package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.file.FileUploadBiz;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * 文件上传仓库接口
 * 定义文件上传相关功能
 */
public interface FileUploadRepository {
    /**
     * Completes with a Result of UploadResult; ProfileRepository.uploadAvatar uses the same type.
     */
    Object upload_0E7RQCE(String objectName, FileUploadBiz biz, Continuation<? super Result<ic.UploadResult>> continuation);
}
