/*
 * Clears the cached React host by reflection. It reads the static reactHost field of
 * DefaultReactHost, invalidates the host if one is there, and then sets the field to null. Any
 * throwable is logged and the method returns false instead of throwing.
 */
package com.dratanex.rnmodule.rn

import com.facebook.react.ReactHost
import com.facebook.react.defaults.DefaultReactHost
import logging.AppLogger

internal object ReactHostBundleReset {
    private const val TAG = "ReactHostBundleReset"
    private const val DEFAULT_REACT_HOST_CLASS = "com.facebook.react.defaults.DefaultReactHost"
    private const val REACT_HOST_FIELD = "reactHost"

    /**
     * 回退路径：直读 [DefaultReactHost] 的静态 `reactHost` 字段、手动 invalidate() 后
     * 清空，让下一次取 ReactHost 触发新建。
     *
     * [ReactHostProvider.JSBundleFile] 的 setter 优先走已注册的 reactHostResetter，
     * 未注册时才调用本方法。
     */
    //当设置newBundleFile时进入
    fun resetCachedReactHost(): Boolean {
        return try {
            val clazz = DefaultReactHost::class.java
            val field = clazz.getDeclaredField(REACT_HOST_FIELD)
            field.isAccessible = true
            // The as? cast yields null when the field is empty or does not hold a ReactHost. In
            // that case invalidate is skipped, but the field is still set to null.
            val cachedHost = field.get(null) as? ReactHost
            cachedHost?.invalidate()
            field.set(null, null)
            true
        } catch (throwable: Throwable) {
            AppLogger.e(TAG, "Failed to reset DefaultReactHost singleton", throwable)
            false
        }
    }
}
