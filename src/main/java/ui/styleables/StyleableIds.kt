package ui.styleables

import com.dratanex.iot.connect.R

/** The commonui views' attribute arrays (declared in res/values/attrs_uikit.xml). */
object StyleableIds {
    /** StateLayout children: 0 layout_stateKey. */
    @JvmField
    val tintAttrs: IntArray = R.styleable.StateLayout_Layout
}
