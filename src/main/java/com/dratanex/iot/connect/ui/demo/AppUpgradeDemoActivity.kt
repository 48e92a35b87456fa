/*
 * Standalone FragmentActivity whose whole window is the AppUpgradeDemoScreen composable, installed
 * once when the activity is created.
 */
package com.dratanex.iot.connect.ui.demo

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity

/**
 * App 升级演示 Activity（独立 FragmentActivity），内容由 Compose 提供。
 */
class AppUpgradeDemoActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContent makes the Compose hierarchy the activity's content view, so no XML layout is
        // inflated.
        setContent { AppUpgradeDemoScreen() }
    }
}
