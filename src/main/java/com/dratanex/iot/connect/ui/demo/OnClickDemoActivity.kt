/*
 * Activity that hosts OnClickDemoScreen with edge-to-edge enabled and doubles as a click listener;
 * its onClick sends one fixed message through MessageUtils.d, using the activity as context.
 */
package com.dratanex.iot.connect.ui.demo

import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import com.dratanex.common.utils.MessageUtils

// Activity 自身实现 OnClickListener，点击时只记录一条日志。
class OnClickDemoActivity : FragmentActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { OnClickDemoScreen() }
    }

    override fun onClick(v: View?) {
        // v is ignored, so every view that uses this activity as its listener produces the same
        // message.
        MessageUtils.d(this, "[4-ActivityThis] Activity.onClick triggered")
    }
}
