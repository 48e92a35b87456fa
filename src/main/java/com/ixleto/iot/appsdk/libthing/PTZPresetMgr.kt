/*
 * Keeps a per-device cache of pan-tilt-zoom presets and writes the whole list back as one JSON
 * device entity after each change. getPresetList fills the cache from the stored entity and looks
 * up picture download URLs concurrently. addPreset uploads an optional JPEG snapshot, loads the
 * list if it is not cached, then puts the new item first. removePreset and updatePreset work only
 * on a loaded cache and answer false otherwise. Each change edits the cache before the remote
 * write and restores the earlier state if that write fails.
 */
package com.ixleto.iot.appsdk.libthing

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libaccount.OssMgr
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlRsp
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libthing.model.PTZPresetConfig
import com.ixleto.iot.appsdk.libthing.model.PTZPresetConfigItem
import com.ixleto.iot.appsdk.libthing.model.PTZPresetReq
import com.ixleto.iot.appsdk.libthing.model.PTZPresetRspItem
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * mIotId selects the device whose preset entity, upload URL and picture download URLs every call
 * uses.
 */
class PTZPresetMgr(private val mIotId: String) {
    /**
     * 预置点列表
     */
    private var presets: MutableList<PTZPresetRspItem>? = null

    /**
     * Steps run in order on an IO coroutine: upload, load, prepend, write. A failure before the
     * write ends the call with one onError and leaves the cache as it was.
     */
    fun addPreset(reqParams: PTZPresetReq, onResultListener: OnResultListener<PTZPresetRspItem>) {
        val onResultListenerWrapper = OnResultListenerWrapper(onResultListener)

        GlobalScope.launch(Dispatchers.IO) {
            // 先上传图片
            var downloadUrl: String? = null
            var uploadUrlRsp: OssGetUploadUrlRsp? = null
            // Only when a bitmap is given: the uploaded file name becomes the preset's picId and
            // its download URL is fetched now. A preset without a bitmap stores null for both.
            reqParams.bitmap?.let {
                uploadUrlRsp = OssMgr.getUploadUrl(OssGetUploadUrlReq(mIotId))
                if (uploadUrlRsp == null || !OssMgr.putFile(uploadUrlRsp!!.url, it, Bitmap.CompressFormat.JPEG)) {
                    onResultListenerWrapper.onError(IoTSDKError(ErrorCode.UPLOAD_IMG_ERROR))
                    return@launch
                }
                downloadUrl = PTZPresetPicMgr.getDownloadUrl(uploadUrlRsp!!.fileName, mIotId)
            }

            if (presets == null) {
                // The stored list is loaded first, so the write below keeps the presets saved before.
                val loadError = suspendCoroutine<IoTSDKError?> { cont ->
                    getPresetList(object : OnResultListener<List<PTZPresetRspItem>> {
                        // getPresetList assigns the cache before it calls onResult, so after
                        // resume presets holds the loaded list unless the stored list was empty.
                        override fun onResult(result: List<PTZPresetRspItem>?) = cont.resume(null)
                        override fun onError(error: IoTSDKError) = cont.resume(error)
                    })
                }
                if (loadError != null) {
                    onResultListenerWrapper.onError(loadError)
                    return@launch
                }
                // An empty stored list leaves the cache null.
                presets = presets ?: mutableListOf()
            }

            // 赋值一份，如果失败，则表示增加不成功，需要恢复该值
            val presetsBak = this@PTZPresetMgr.presets?.toMutableList()
            val newItem = PTZPresetRspItem(reqParams.ptz, reqParams.name, uploadUrlRsp?.fileName, downloadUrl)
            // Example: with cache [A, B], the new item C goes to index 0, giving [C, A, B].
            presets?.add(0, newItem)

            // Only ptz, name and picId of each item are written, and download URLs stay in the
            // cache only.
            val ptzPresetList = presets?.map { PTZPresetConfigItem(it.ptz, it.name, it.picId) }
            val value = JsonUtils.toJsonString(PTZPresetConfig(ptzPresetList))

            DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, value, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    // Puts back the list copied before the insert, so a failed write leaves no
                    // unsaved item in the cache.
                    this@PTZPresetMgr.presets = presetsBak
                    onResultListenerWrapper.onError(exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    onResultListenerWrapper.onResult(newItem)
                }
            })
        }
    }

    /**
     * A loaded cache answers at once with copies of the items, so callers who edit an item's name
     * do not change the cache. Otherwise the entity is read and parsed.
     */
    fun getPresetList(onResultListener: OnResultListener<List<PTZPresetRspItem>>) {
        val onResultListenerWrapper = OnResultListenerWrapper(onResultListener)

        if (presets != null) {
            onResultListenerWrapper.onResult(presets!!.map { it.copy() })
            return
        }

        DeviceEntityMgr.getDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, object : OnResultListener<String> {
            override fun onError(error: IoTSDKError) {
                onResultListenerWrapper.onError(error)
            }

            override fun onResult(result: String?) {
                val config = JsonUtils.parseJson<PTZPresetConfig>(result, PTZPresetConfig::class.java)

                // A null config or an empty arr answers with an empty list but leaves presets
                // null, so the next call reads the entity again.
                if (config?.arr.isNullOrEmpty()) {
                    onResultListenerWrapper.onResult(listOf())
                } else {
                    GlobalScope.launch(Dispatchers.IO) {
                        val list = mutableListOf<PTZPresetRspItem>()
                        // Each item gets its own async child, and awaitAll returns results in
                        // input order. The cache therefore keeps the stored order even though the
                        // URL lookups run concurrently. An empty or null picId gives a null
                        // picUrl.
                        config?.arr?.map { ptz ->
                            async {
                                val picUrl = if (ptz.picId.isNullOrEmpty()) {
                                    null
                                } else {
                                    PTZPresetPicMgr.getDownloadUrl(ptz.picId!!, mIotId)
                                }
                                PTZPresetRspItem(ptz.ptz, ptz.name, ptz.picId, picUrl)
                            }
                        }?.awaitAll()?.let {
                            list.addAll(it)
                        }

                        // The cache is set before the callback runs, which addPreset relies on
                        // after it resumes.
                        presets = list
                        onResultListenerWrapper.onResult(presets!!.map { it.copy() })
                    }
                }
            }
        })
    }

    /**
     * Works only on the loaded cache: a null cache or no item matching ptz, name and picId answers
     * false with no remote call. Only the first match is removed.
     */
    fun removePreset(item: PTZPresetRspItem, onResultListener: OnResultListener<Boolean>) {
        val presetsBak = presets?.toMutableList()
        presets?.let {
            val idx = it.indexOfFirst { preset -> preset.ptz == item.ptz && preset.name == item.name && preset.picId == item.picId }
            if (idx >= 0) {
                it.removeAt(idx)

                val ptzPresetList = it.map { ptz -> PTZPresetConfigItem(ptz.ptz, ptz.name, ptz.picId) }
                val value = JsonUtils.toJsonString(PTZPresetConfig(ptzPresetList))

                // The item is already gone from the cache; a failed write puts back the copy taken
                // before the removal.
                DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, value, object : IoTCallback {
                    override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                        onResultListener.onError(exception)
                        presets = presetsBak
                    }

                    override fun onResponse(request: IoTRequest, response: IoTResponse) {
                        onResultListener.onResult(true)
                    }
                })

                return
            }
        }

        onResultListener.onResult(false)
    }

    /**
     * Matches by ptz and picId but not name, because name is the field being changed. A null cache
     * or no match answers false.
     */
    fun updatePreset(item: PTZPresetRspItem, onResultListener: OnResultListener<Boolean>) {
        val idx = presets?.indexOfFirst { preset -> preset.ptz == item.ptz && preset.picId == item.picId }
        if (idx != null && idx >= 0) {
            val nameBak = presets!![idx].name
            // The cached item is changed in place before the write; on failure a copy carrying the
            // old name replaces it at the same index.
            presets!![idx].name = item.name
            val ptzPresetList = presets?.map { PTZPresetConfigItem(it.ptz, it.name, it.picId) }
            val value = JsonUtils.toJsonString(PTZPresetConfig(ptzPresetList))
            DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, value, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    onResultListener.onError(exception)
                    presets?.let {
                        it[idx] = it[idx].copy(name = nameBak)
                    }
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    onResultListener.onResult(true)
                }
            })
        } else {
            onResultListener.onResult(false)
        }
    }
}
