/*
 * Pairs a product code with its published version number, both defaulting empty.
 */
package com.dratanex.bundle

internal data class ProductConfigRecord(
    val productCode: String = "",
    val publishedVersionNo: String = ""
)
