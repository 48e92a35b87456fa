/*
 * Pairs a code of any type T with a name and a selection flag that starts false and can be changed
 * after construction.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class CheckInfo<T>
    (internal val code:T,internal val name:String="",internal var isSelect:Boolean=false):BaseBean
