/*
 * A title row is either shown, with a loading flag and text resource, or hidden.
 */
package com.dratanex.iot.connect.adapter

import com.dratanex.care.domain.model.BaseBean

sealed class TitleType {
    data class Available(val isLoading: Boolean, val titleRes: Int) : TitleType(), BaseBean
    object Hidden : TitleType()
}
