/*
 * Feeds the main ViewPager2 its pages. The page count is the size of fragments, and each position
 * builds a new fragment from the factory registered for the MainTab of its TabItem.
 */
package com.dratanex.iot.connect.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dratanex.iot.connect.data.TabItem
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.iot.connect.ui.fragment.home.HomeEventsFragment
import com.dratanex.iot.connect.viewModel.MainTab
import screenhost.ComposeScreenFragment
import com.dratanex.iot.connect.ui.screen.MineScreen
import android.os.Bundle

class MainPagerAdapter(
    fragmentActivity: FragmentActivity,
    val fragments: List<Any>
) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = fragments.size

    /** The page of a position is made by the factory of its tab. */
    override fun createFragment(position: Int): Fragment =
        tabFactories.getValue((fragments[position] as TabItem).tab).invoke()

    /**
     * Each entry is a lambda, so every call yields a fresh fragment. getValue throws if a tab has
     * no entry, and every item in fragments must be a TabItem.
     */
    companion object {
        @JvmField
        val tabFactories: Map<MainTab, () -> Fragment> =
            mapOf(
                MainTab.Device to { DevicesFragment() },
                MainTab.Event to { HomeEventsFragment() },
                MainTab.Mine to {
                    ComposeScreenFragment().also {
                        it.arguments = Bundle().also { b -> b.putString("compose_screen_class", MineScreen::class.java.name) }
                    }
                }
            )
    }
}
