package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

enum class EarphonesDeviceState(val value: Int) : BaseBean {
    /**
     * Declaration order differs from the numeric values; compare by value, not ordinal.
     */
    Connecting(-1),
    Connected(1),
    Disconnected(0);
    companion object
}
