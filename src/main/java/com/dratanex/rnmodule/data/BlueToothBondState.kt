package com.dratanex.rnmodule.data

/**
 * 蓝牙配对状态
 */
enum class BlueToothBondState {
    /**
     * Ordinals don't follow pairing progress, because BOND_BONDING is declared after BOND_BONDED.
     */
    BOND_NONE,           // 未配对
    BOND_BONDED,         // 已配对
    BOND_BONDING         // 配对中
}
