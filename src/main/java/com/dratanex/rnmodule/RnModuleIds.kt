package com.dratanex.rnmodule

/// Identifiers for the RN bundles.
object RnModuleIds {
    /**
     * Compile-time constants are inlined into callers, so changing a value requires recompiling
     * them.
     */
    const val POWER_BANK = "PowerBank"
    const val SMART_CHARGER = "SmartCharger"
}
