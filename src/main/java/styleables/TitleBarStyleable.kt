package styleables

import com.dratanex.iot.connect.R

/** The uikit widgets' attribute arrays (declared in res/values/attrs_uikit.xml). */
object TitleBarStyleable {
    /** UButton: 0 uButtonKind, 1 uButtonSize, 2 uButtonVariant. */
    @JvmField
    val UButton: IntArray = R.styleable.UButton
}
