/*
 * Open, mutable device record in which every field is nullable, and connectState and doubleModel
 * default to false.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * networkStatus alone is a val, fixed at construction, while every other field can be reassigned.
 */
open class DeviceBean(
    var state: Int? = null,
    var connectState: Boolean? = false,
    var mac: String? = null,
    var name: String? = null,
    var type: Int? = null,
    var doubleModel: Boolean? = false,
    var bleMac: String? = null,
    var typeName: String? = null,
    var category: Int? = null,
    var imageSrc: String? = null,
    var serialNo: String? = null,
    var boxmac: String? = null,
    var imageLocal: String? = null,

    val networkStatus: Int? = null
) : BaseBean
