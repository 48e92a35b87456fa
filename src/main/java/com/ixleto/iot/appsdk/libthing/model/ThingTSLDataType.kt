/*
 * Pairs a data type name with specs whose shape depends on that type.
 */
package com.ixleto.iot.appsdk.libthing.model

/**
 * Specs is declared Any, so its content must be cast according to type.
 */
data class ThingTSLDataType(
    /**
     * specs为数据定义，当type为int/float/double时表示为空字符串
     * 当type为text时表示为字符长度
     * 当type为date时表示为String类型的UTC时间戳，毫秒为单位
     * 当type为enum/bool时表示为枚举值
     */
    val specs: Any,
    /**
     * 数据类型。目前支持7种，分别为：int（整数型）、float（单精度浮点型）、double（双精度浮点型）、text（字符串）、enum（枚举）、bool（布尔，bool 类型也表示 0,1，但展现更加直观）、date（时间戳，String 类型的UTC时间戳，毫秒为单位）
     */
    val type: String,

)
