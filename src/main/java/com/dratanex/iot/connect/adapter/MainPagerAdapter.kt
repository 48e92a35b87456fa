package com.dratanex.iot.connect.adapter

import app.codec.CodecFactory
import app.codec.StoreInitializer
import androidx.activity.compose.ComposeDefaultProviders
import androidx.fragment.app.FragmentActivity
import com.dratanex.iot.connect.viewModel.MainTab
import y3.FragmentPageAdapter

class MainPagerAdapter(
    fragmentActivity: FragmentActivity,
    val fragments: ArrayList<Any>
) : FragmentPageAdapter(fragmentActivity) {
    /**
     * Page count comes from fragments alone; tabFactories is not consulted here.
     */
    override fun getItemCount(): Int = fragments.size

    companion object {
        /**
         * Exposed as a static field so Java callers read the map without a getter.
         */
        @JvmField
        val tabFactories: Map<MainTab, Any> =
            mapOf(
                MainTab.Device to CodecFactory(14),
                MainTab.Event to StoreInitializer(11),
                MainTab.Mine to ComposeDefaultProviders(12)
            )
    }
}
