package com.dratanex.rnmodule.rn

import com.facebook.react.ReactHost
import logging.AppLogger

object ReactHostProvider {
    const val TAG = "ReactHostProvider"
    const val SMART_CHARGE_BUNDLE: String = "assets://smart-charger.bundle"

    /**
     * JS bundle 路径（assets://xxx.bundle），null 表示使用 packager 默认路径。
     * Property setter 负责：当 bundle 标识发生变化时，由 [resetCachedReactHost] 重置缓存的
     * [com.facebook.react.ReactHost]（优先经 [reactHostResetter] 触发 ReactNativeHost 的 `clear()`）。
     * 重置失败则保留旧标识，下次调用再试。
     */
    var JSBundleFile : String? = null
        get() = field
        set(newBundleFile) {
            // The identity combines developerSupport and the path. For example, null with
            // debugging off gives "devSupport=false;bundle=__PACKAGER_DEFAULT__". Changing
            // developerSupport alone resets nothing until JSBundleFile is set again.
            val newIdentity = normalizeBundleIdentity(newBundleFile)
            if (newIdentity != lastBundleIdentityForHost) {
                // Only a successful reset records the new identity. After a failure the old
                // identity stays, so setting the same path again retries the reset.
                if (resetCachedReactHost()) {
                    lastBundleIdentityForHost = newIdentity
                } else {
                    AppLogger.e(TAG, "setJSBundleFile: ReactHost reset failed, keep previous bundle identity", null)
                }
            }
            // The path is stored even when the reset failed.
            field = newBundleFile
        }

    /**
     * React Native 入口模块名。默认 "index"。
     */
    var JSModuleName: String = "index"

    /** RN 调试模式开关，参与 bundle 标识的生成。 */
    var developerSupport: Boolean = false

    /**
     * ReactHost 重置回调，通过 [setReactHostResetter] 注册。
     * 未注册时回退到 [ReactHostBundleReset]。
     */
    private var reactHostResetter: (() -> Unit)? = null

    /** 上一次成功重置时的 bundle 标识，用于检测 bundle 是否真的变化。 */
    private var lastBundleIdentityForHost: String? = null

    var reactHost: ReactHost? = null

    private fun createReactHost(){

    }

    /**
     * 生成 bundle 身份标识，包含 [developerSupport] 与 bundle 路径，
     * 以便任一变化都能触发 ReactHost 重置。
     */
    private fun normalizeBundleIdentity(bundlePath: String?): String {
        val normalizedBundlePath = bundlePath ?: "__PACKAGER_DEFAULT__"
        return "devSupport=$developerSupport;bundle=$normalizedBundlePath"
    }

    /**
     * 重置缓存的 ReactHost：
     * - 若已注册 [reactHostResetter]，调用它完成重置；
     * - 否则回退到 [ReactHostBundleReset.resetCachedReactHost]。
     */
    private fun resetCachedReactHost(): Boolean {
        // A local copy makes the null check and the call use the same resetter. If the resetter
        // throws, the call fails and the reflective fallback is skipped.
        val resetter = reactHostResetter
        if (resetter != null) {
            return try {
                resetter()
                AppLogger.i(TAG, "ReactHost reset via ReactNativeHost.clear")
                true
            } catch (throwable: Throwable) {
                AppLogger.e(TAG, "ReactHost reset via ReactNativeHost.clear failed", throwable)
                false
            }
        }
        return ReactHostBundleReset.resetCachedReactHost()
    }

    private fun printLog(message: String) {
        AppLogger.i(TAG, message)
    }

    fun setReactHostResetter(resetter: (() -> Unit)?) {
        this.reactHostResetter = resetter
    }
}
