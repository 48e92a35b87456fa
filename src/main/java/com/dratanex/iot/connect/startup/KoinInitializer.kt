/*
 * Starts Koin as a startup task on the main thread, with the main thread waiting for it, so later
 * tasks can resolve definitions.
 */
package com.dratanex.iot.connect.startup

import android.content.Context
import com.dratanex.care.repo.di.careRepositoryModule
import com.dratanex.care.repo.di.repositoryModule
import com.dratanex.device.di.deviceModule
import com.dratanex.iot.connect.di.appModule
import com.dratanex.iot.connect.di.pb610Module
import com.dratanex.iot.connect.di.setupModule
import com.dratanex.rnmodule.di.RnModule
import com.dratanex.rnmodule.di.module
import com.rousetime.android_startup.AndroidStartup
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Starts Koin with every part's module; the initializers that read the root scope depend on it.
 */
class KoinInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        // startKoin throws if a Koin context is already started, so this task must run once per
        // process.
        startKoin { configureKoin(context, this) }
    }

    companion object {
        @JvmStatic
        fun configureKoin(context: Context, koinApplication: KoinApplication) {
            // The application context is registered rather than the passed context, so
            // androidContext() in every module returns it.
            koinApplication.androidContext(context.applicationContext)
            // RnModule().module() builds its module from a new RnModule instance at this point.
            koinApplication.modules(appModule, repositoryModule, careRepositoryModule, setupModule, deviceModule, pb610Module, RnModule().module())
        }
    }
}
