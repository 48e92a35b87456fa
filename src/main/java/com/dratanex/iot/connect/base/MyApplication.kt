/*
 * Reapplies the locale with a null argument through LocaleManager whenever the configuration
 * changes, after the superclass handles it.
 */
package com.dratanex.iot.connect.base

import android.app.Application
import android.content.res.Configuration
import com.dratanex.care.repo.LocaleManager

class MyApplication : Application() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.applyLocale(null)
    }
}
