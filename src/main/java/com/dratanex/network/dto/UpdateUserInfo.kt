/*
 * Holds nine mutable, nullable user profile fields, each defaulting to null, so an instance can be
 * built with any subset set.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class UpdateUserInfo(
    var birthDate: String ?= null,
    var countryCode: String ?= null,
    var nickName: String ?= null,
    var pic: String ?= null,
    var realName: String ?= null,
    var remark: String ?= null,
    var sex: String ?= null,
    var sid:String ?= null,
    var sign: String ?= null
) : BaseBean
