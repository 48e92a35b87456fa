package com.dratanex.iot.connect.ui.user

import com.google.android.material.tabs.TabLayout

class LoginTabSelectedListener(val activity: LoginActivity) :
    TabLayout.d_2 {
    /**
     * Only a reacts, passing the tab's index c to selectLoginTab; b and c ignore the tab.
     */
    override fun a(tab: TabLayout.g_2) {
        val position = tab.c
        activity.selectLoginTab(position)
    }

    override fun b(tab: TabLayout.g_2) {}

    override fun c(tab: TabLayout.g_2) {}
}
