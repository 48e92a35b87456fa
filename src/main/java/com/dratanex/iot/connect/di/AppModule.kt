/*
 * Supplies the BLE manager from the current session scope and binds that same object as the
 * connector interface, so both types resolve to one session-owned instance.
 */
package com.dratanex.iot.connect.di

import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.iot.connect.manager.PowerBankBleManager
import connector.PowerBankBleConnector
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module

/**
 * Application-level Koin module.
 */
@Module
@ComponentScan("com.dratanex.iot.connect")
@Configuration
class AppModule {
    /** 基于会话作用域获取 BLE 管理器 */
    @Factory
    fun powerBankBleManager(): PowerBankBleManager {
        // A null scope makes error() throw IllegalStateException; @Factory repeats this lookup on
        // every request, following the current session.
        return SessionScopeProvider.scope?.get<PowerBankBleManager>()
            ?: error("Session scope not initialized. Call onLogin first.")
    }

    /** 绑定接口到实现 */
    @Factory
    fun powerBankBleConnector(powerBankBleManager: PowerBankBleManager): PowerBankBleConnector = powerBankBleManager
}
