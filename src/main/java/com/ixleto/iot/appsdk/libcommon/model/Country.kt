package com.ixleto.iot.appsdk.libcommon.model

import java.io.Serializable

/**
 * Fields are mutable and non-null. Equality and hashCode use all five fields.
 */
data class Country(
    /**
     * 手机区域代码
     */
    var code:String,

    /**
     * 国家拼音简称
     */
    var pinyin:String,

    /**
     * ISO 的 3166-1 两位英文代码（国家的通用代码）
     */
    var isoCode:String,

    /**
     * 中文国家名称
     */
    var areaName:String,

    /**
     * 域名缩写简称 如US,IN,BR,ID,RU
     */
    var domainAbbreviation:String

): Serializable
