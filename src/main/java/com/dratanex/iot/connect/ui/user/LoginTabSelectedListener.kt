package com.dratanex.iot.connect.ui.user

import com.google.android.material.tabs.TabLayout

class LoginTabSelectedListener(val activity: LoginActivity) :
    TabLayout.OnTabSelectedListener {
    /**
     * Only a selected tab reacts, passing its position to selectLoginTab; the other two ignore the tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position
        activity.selectLoginTab(position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
