/*
 * Downloads the archive named by an update policy into a new temp file under the app cache and
 * returns its path. It returns null when the URL is blank, the cache directory can't be created,
 * or the download fails.
 */
package com.dratanex.iot.connect.rn

import android.content.Context
import android.util.Log
import com.dratanex.bundle.BundleDownloadResult
import com.dratanex.bundle.BundleUpdatePolicy
import com.dratanex.network.client.ApiClient
import java.io.File

private suspend fun downloadBundle(
    context: Context,
    policy: BundleUpdatePolicy
): BundleDownloadResult? {
    if (policy.downloadUrl.isBlank()) {
        return null
    }

    val downloadDir = File(context.cacheDir, "rn-bundle-downloads").apply {
        if (!exists() && !mkdirs()) {
            Log.e("AppRnBundleProvider", "create RN download cache directory failed: $path")
            // Because apply is inline, this returns from downloadBundle itself.
            return null
        }
    }
    // Each call gets a uniquely named file.
    val target = File.createTempFile("rn-bundle-", ".zip", downloadDir)

    return ApiClient.instance.downloadToFile(target, policy.downloadUrl)
        .map { BundleDownloadResult(target.absolutePath) }
        .onFailure {
            // Drop the partial temp file before reporting the failure
            target.delete()
            Log.e("AppRnBundleProvider", "download RN bundle failed: ${policy.moduleId}/${policy.version}", it)
        }
        .getOrNull()
}
