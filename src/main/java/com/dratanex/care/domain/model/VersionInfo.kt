/*
 * Holds a version as four byte fields, all defaulting to zero.
 */
package com.dratanex.care.domain.model

data class VersionInfo(
    val build: Byte = 0,
    val major: Byte = 0,
    val minor: Byte = 0,
    val patch: Byte = 0
) : BaseBean
