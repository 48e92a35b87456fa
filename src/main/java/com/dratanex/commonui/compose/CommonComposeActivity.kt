/*
 * Hosts the Compose ImageSearchPage as the whole content of an open, extendable activity, drawn
 * edge to edge behind the system bars.
 */
package com.dratanex.commonui.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

open class CommonComposeActivity : ComponentActivity() {

    companion object {
        const val defaultIndex: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ImageSearchPage()
        }
    }

}
