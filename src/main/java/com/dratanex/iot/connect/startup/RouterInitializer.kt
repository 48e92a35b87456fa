package com.dratanex.iot.connect.startup

import android.content.Context
import a.RouterMap__TheRouter__410250644
import com.rousetime.android_startup.AndroidStartup
import navigation.MessageDispatcher

/**
 * Gives the navigation its application context, so routes can be opened from anywhere, and
 * registers the generated route maps with TheRouter as its init does (IRouterMapAPT.init).
 */
class RouterInitializer : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        MessageDispatcher.context = context.applicationContext
        RouterMap__TheRouter__410250644().init()
    }
}
