package com.dratanex.iot.connect.rn

import android.content.Context
import android.util.Log
import com.dratanex.bundle.BundleDownloadResult
import com.dratanex.bundle.BundleLoader
import com.dratanex.bundle.BundleUpdatePolicy
import com.dratanex.bundle.BundleUpdateType
import com.dratanex.bundle.LocalBundleInfo
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipInputStream

class AssetBundleProvider(
    private val expectedModuleId: String,
    private val assetZipPath: String,
) : BundleLoader {
    init {
        require(expectedModuleId.isNotBlank()) { "expectedModuleId must not be blank" }
        // The path must be relative, must use only forward slashes and must end in ".zip". For
        // example, "bundles/app.zip" passes, but "/a.zip", "a\\b.zip", "a//b.zip" (blank segment)
        // and "../a.zip" are all rejected.
        require(assetZipPath.isNotBlank() &&
            !assetZipPath.startsWith('/') &&
            '\\' !in assetZipPath &&
            assetZipPath.endsWith(".zip", ignoreCase = true) &&
            assetZipPath.split('/').all { it.isNotBlank() && it != "." && it != ".." }
        ) { "assetZipPath must be a safe relative .zip path: $assetZipPath" }
    }

    override suspend fun prepare(context: Context, moduleId: String, local: LocalBundleInfo?): BundleUpdatePolicy? {
        if (moduleId != expectedModuleId) {
            Log.e(TAG, "module mismatch: expect=$expectedModuleId, actual=$moduleId")
            return null
        }
        val manifest = runCatching {
            context.assets.open(assetZipPath).use { input ->
                ZipInputStream(input).use { zip ->
                    generateSequence { zip.nextEntry }
                        .firstOrNull { !it.isDirectory && it.name == "manifest.json" }
                        ?.let { JSONObject(zip.readBytes().toString(Charsets.UTF_8)) }
                }
            }
        }.onFailure { Log.e(TAG, "read asset manifest failed: $assetZipPath", it) }.getOrNull() ?: return null
        // optString returns "" for a missing key, so a manifest without a version fails the blank
        // check below.
        val manifestModuleId = manifest.optString("moduleId")
        val version = manifest.optString("version")
        if (manifestModuleId != moduleId || version.isBlank()) {
            Log.e(TAG, "asset manifest invalid: module=$manifestModuleId, version=$version")
            return null
        }
        return BundleUpdatePolicy(
            moduleId = moduleId,
            updateType = if (local?.version == version) BundleUpdateType.NONE else BundleUpdateType.FORCE,
            version = version,
            downloadUrl = "assets://$assetZipPath",
        )
    }

    override suspend fun load(context: Context, policy: BundleUpdatePolicy): BundleDownloadResult? {
        // Reject policies not produced by this provider for this module/asset.
        if (policy.moduleId != expectedModuleId || policy.downloadUrl != "assets://$assetZipPath") {
            Log.e(TAG, "reject unexpected asset policy: ${policy.moduleId}/${policy.downloadUrl}")
            return null
        }
        // createTempFile below picks a new unique name in this directory on every call.
        val dir = File(context.cacheDir, "rn-asset-bundles")
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create asset bundle cache failed: ${dir.path}")
            return null
        }
        val target = runCatching { File.createTempFile("rn-asset-", ".zip", dir) }
            .onFailure { Log.e(TAG, "create asset bundle temp file failed", it) }
            .getOrNull() ?: return null
        // Copy the APK asset into app-private cache.
        // A failed copy must not leave a truncated temp zip behind.
        val copied = runCatching {
            context.assets.open(assetZipPath).use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
        }.onFailure {
            target.delete()
            Log.e(TAG, "copy asset bundle failed: $assetZipPath", it)
        }
        // The absolute path is returned only when the whole copy succeeded.
        return if (copied.isSuccess) BundleDownloadResult(target.absolutePath) else null
    }

    private companion object {
        const val TAG = "AssetBundleProvider"
    }
}
