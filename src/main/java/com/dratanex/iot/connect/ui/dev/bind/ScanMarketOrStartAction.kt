/*
 * Runs a scan-screen action chosen by an int. Action 0 opens the store page for this app's own
 * package name and falls back to the configured update URL if no store app handles the intent. Any
 * other value starts a scan through the view model. The method returns Unit to satisfy the () ->
 * Any signature.
 */
package com.dratanex.iot.connect.ui.dev.bind

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.AppLogger
import org.koin.core.context.GlobalContext
import prefs.AppSettings

/**
 * 0：跳转应用市场，找不到应用市场时改用更新地址跳转；其他：开始扫描。
 */
class ScanMarketOrStartAction(
    private val activity: ScanDeviceActivity,
    private val action: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (action) {
            0 -> try {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${activity.packageName}")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // 应用市场不存在时，尝试通过更新地址跳转
                AppLogger.logError("ScanDeviceActivity", "App market not found", e)
                val updateUrl =
                    GlobalContext.get().get<AppSettings>().updateFileUrl.takeIf { it.isNotBlank() }
                if (updateUrl != null) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                }
            }
            else -> activity.viewModel.startScan()
        }
        return Unit
    }
}
