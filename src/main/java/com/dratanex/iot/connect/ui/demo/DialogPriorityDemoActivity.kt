/*
 * FragmentActivity that shows only the DialogPriorityDemoScreen composable, set once when the
 * activity is created.
 */
package com.dratanex.iot.connect.ui.demo

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity

/**
 * 弹窗优先级演示 Activity，内容由 Compose 提供。
 */
class DialogPriorityDemoActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen, dialogs included, comes from this single Compose root.
        setContent { DialogPriorityDemoScreen() }
    }
}
