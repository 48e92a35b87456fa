package com.dratanex.care.domain.model

/**
 * PB610保护类型（高温、低温、过流、过压），可叠加多个比特位。
 */
enum class PB610ProtectionType(private vararg val bits: Int) {
    /** 高温：bit0, bit1, bit26, bit27 */
    HIGH_TEMP(0, 1, 26, 27),

    /** 低温：bit16, bit17 */
    LOW_TEMP(16, 17),

    /** 过流：bit2, bit3 */
    OVER_CURRENT(2, 3),

    /** 过压：bit5 */
    OVER_VOLTAGE(5);

    /**
     * Empty, but lets companion extension functions be declared on the type.
     */
    companion object
}
