/*
 * Lists the three update levels for a bundle: none, optional or forced.
 */
package com.dratanex.bundle

enum class BundleUpdateType {
    NONE,
    OPTIONAL,
    FORCE
}
