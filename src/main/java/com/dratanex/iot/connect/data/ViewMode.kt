/*
 * Lists the two card layouts that can be switched between: big card or grid.
 */
package com.dratanex.iot.connect.data

/**
 * 切换是大图展示还是微缩展示
 */
enum class ViewMode {
    BIG_CARD,
    GRID
}
