package com.dratanex.bridge.transport

/** The bridge transport's own module names, which business modules may not take. */
object RnBridgePackage {
    /** The builtin module list is not in the tree; none is reserved until it is. */
    @JvmField
    val BUILTIN_MODULE_NAMES: Set<String> = emptySet()
}
