package com.dratanex.iot.connect.startup

import android.content.Context
import com.rousetime.android_startup.AndroidStartup
import navigation.MessageDispatcher

/**
 * Gives the navigation its application context, so routes can be opened from anywhere.
 */
class RouterInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        MessageDispatcher.context = context.applicationContext
    }
}
