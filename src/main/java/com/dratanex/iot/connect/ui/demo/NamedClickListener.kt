/*
 * Named OnClickListener that calls the wrapped DemoClickAction on each click.
 */
package com.dratanex.iot.connect.ui.demo

import android.view.View

// ---- 具名类 OnClickListener ----

internal class NamedClickListener(private val action: DemoClickAction) : View.OnClickListener {
    /**
     * The clicked view v is ignored.
     */
    override fun onClick(v: View?) { action() }
}
