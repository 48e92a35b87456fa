/*
 * Bundles a raw string with its typed scene, series, suffix, factory and country, plus date parts
 * and serial, all defaulted.
 */
package com.dratanex.care.domain.model

data class IPCSNInfo(
    val raw: String = "",
    val scene: IPCScene = IPCScene.DefaultScene,
    val series: IPCSeries = IPCSeries.DefaultSeries,
    val reserved1: Char = '0',
    val suffix: IPCSuffix = IPCSuffix.DefaultSuffix,
    val factory: IPCFactory = IPCFactory.CodeU,
    val year: Int = 0,
    val month: Int = 0,
    val day: Int = 0,
    val country: IPCCountry = IPCCountry.CodeOne,
    val reserved2: Char = '0',
    val serial: String = "",
): BaseBean
