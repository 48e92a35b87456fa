package ui.styleables

import com.dratanex.iot.connect.R

/** The commonui views' attribute arrays (declared in res/values/attrs_uikit.xml). */
object StyleableIds {
    /** StateLayout children: 0 layout_stateKey. */
    @JvmField
    val tintAttrs: IntArray = R.styleable.StateLayout_Layout

    /** BatteryBarView: 0 batteryLevel, 1 batteryText, 2 lowThreshold. */
    @JvmField
    val primaryAttrs: IntArray = R.styleable.BatteryBarView

    /**
     * ShapeTextView: 0 corner mask, 1 corner radius, 2 gradient end, 3 fill, 4 gradient orientation,
     * 5-7 pressed fill/stroke colour/stroke width, 8-10 selected fill/stroke colour/stroke width,
     * 11 gradient start, 12 stroke colour, 13 stroke width.
     */
    @JvmField
    val shapeAttrs: IntArray = R.styleable.ShapeTextView

    /** RotatingImageView: 0 auto start, 1 pivot x, 2 pivot y, 3 direction (1 counter-clockwise), 4 duration. */
    @JvmField
    val secondaryAttrs: IntArray = R.styleable.RotatingImageView

    /**
     * ShadowCircleButton: 0 diameter, 1 fill colour, 2 icon, 3 default diameter, 4 shadow colour,
     * 5-7 shadow dx/dy/radius, 8 stroke colour, 9 stroke width.
     */
    @JvmField
    val tertiaryAttrs: IntArray = R.styleable.ShadowCircleButton
}
