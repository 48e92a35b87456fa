/*
 * Runs on the main thread after KoinInitializer and blocks startup until it finishes. It gives
 * LocaleManager the Application and a locale, then registers two providers with the AuthManager
 * resolved from Koin's root scope. Koin must already be started, and the named dependency ensures
 * that order.
 */
package com.dratanex.iot.connect.startup

import android.app.Application
import android.content.Context
import app.auth.AuthManager
import com.rousetime.android_startup.AndroidStartup
import com.dratanex.care.repo.LocaleManager
import com.dratanex.care.repo.provider.RequestUidProvider
import com.dratanex.care.repo.provider.SessionScopeProvider
import org.koin.core.context.GlobalContext
import java.util.Locale

/**
 * 初始化 Application 上下文、LocaleManager（多语言）及提供者注册
 */
class AppContextInitializer : AndroidStartup<Unit>() {
    override fun dependenciesByName(): List<String> =
        listOf("com.dratanex.iot.connect.startup.KoinInitializer")

    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        initApp(context)
    }

    private fun initApp(context: Context) {
        // 初始化多语言管理器
        LocaleManager.app = context.applicationContext as Application
        LocaleManager.appInitialized = true

        // 初始化多语言
        if (LocaleManager.currentLocale == null) {
            LocaleManager.currentLocale = Locale.getDefault()
        }
        LocaleManager.applyLocale(locale = null)

        // 注册会话作用域提供者
        val rootScope = GlobalContext.get().scopeRegistry.rootScope
        // Koin's get throws if no AuthManager definition is visible from the root scope.
        rootScope.get<AuthManager>().register(SessionScopeProvider)

        // 注册请求 UID 提供者
        val koinApplication = GlobalContext.get()
        val scope = koinApplication.scopeRegistry.rootScope
        scope.get<AuthManager>().register(RequestUidProvider)
    }
}
